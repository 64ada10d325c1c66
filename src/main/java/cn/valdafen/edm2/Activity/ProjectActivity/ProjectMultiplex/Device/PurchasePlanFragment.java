/*
 * Sends the purchase plan request list query. sendRequest stores the caller's JSON object, copies
 * listType into list_type and posts it to the purchase-plan URL through ApiHelper.Query.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

/**
 * 功    能：采购计划申请
 */
public class PurchasePlanFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject mJSONObject, int pageIndex) {
        this.mJSONObject = mJSONObject;
        // Unlike the acceptance list, listType is sent without remapping.
        this.mJSONObject.put("list_type", listType);
        String url = ApiUtil.QueryPurchasePlanRequestList();
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex, 62);
    }
}
