/*
 * Sends the device inventory plan query. sendRequest stores the caller's JSON object and passes it
 * on unchanged, with no list_type or tab filter, to the inventory-plan URL.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class DeviceInventoryPlanFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject mJSONObject, int pageIndex) {
        this.mJSONObject = mJSONObject;
        String url = ApiUtil.queryDeviceInventoryPlan();
        // Passes the same fifth argument, 55, as the inventory list query.
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex, 55);
    }
}
