/*
 * Fetches the material stock-out list for a DynamicListFragment. It keeps the caller's filters in
 * mJSONObject and queries ApiUtil's stock-out URL through ApiHelper.Query for the requested page.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class MaterialStockOutFragment extends DynamicListFragment {

    @Override
    public void sendRequest(JSONObject jsonobject, int fragmentPage) {
        mJSONObject = jsonobject;
        String url = ApiUtil.QueryMaterialStockOut();
        ApiHelper.Query(handler, url, this.mJSONObject, fragmentPage, 19);
    }
}
