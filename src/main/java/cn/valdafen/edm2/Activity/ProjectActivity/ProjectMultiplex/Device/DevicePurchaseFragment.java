/*
 * Sends the purchase request list query. sendRequest stores the caller's JSON object, copies
 * listType into list_type and posts it to the purchase-request URL through ApiHelper.Query.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

/**
 * 功    能：采购件申请
 */
public class DevicePurchaseFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject mJSONObject, int pageIndex) {
        this.mJSONObject = mJSONObject;
        // listType goes out as is, with no mapping, unlike the acceptance list, which sends only 1
        // or 2.
        this.mJSONObject.put("list_type", listType);
        String url = ApiUtil.QueryPurchaseRequestList();
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex, 39);
    }
}
