/*
 * Loads the safe-stock alert list for a DynamicListFragment. It stamps the caller's filters with
 * list_type from the inherited listType and queries ApiUtil.QuerySafeStockList for the requested
 * page.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class StockAlertFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject jsonObject, int fragmentPage) {
        mJSONObject = jsonObject;
        mJSONObject.put("list_type", listType);
        String url = ApiUtil.QuerySafeStockList();
        ApiHelper.Query(handler, url, mJSONObject, fragmentPage, 80);
    }
}
