/*
 * Loads the stock-allocation list for a DynamicListFragment. It writes the inherited listType into
 * the caller's filter object as list_type and queries ApiUtil's allocation URL through
 * ApiHelper.Query for that page.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class StockAllocationFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject jsonObject, int fragmentPage) {
        mJSONObject = jsonObject;
        mJSONObject.put("list_type", listType);
        String url = ApiUtil.QueryStkStockAllocation();
        ApiHelper.Query(handler, url, mJSONObject, fragmentPage, 88);
    }

}
