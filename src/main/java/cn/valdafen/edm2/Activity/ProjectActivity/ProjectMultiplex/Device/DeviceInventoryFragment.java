/*
 * Sends the device inventory list query. sendRequest stores the caller's JSON object, marks the
 * to-do view when listType is 1, sets list_type and posts it to the inventory URL through
 * ApiHelper.Query.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class DeviceInventoryFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject mJSONObject, int pageIndex) {
        this.mJSONObject = mJSONObject;
        if (listType == 1) {
            this.mJSONObject.put("todo", 1);
        }
        this.mJSONObject.put("list_type", listType);
        String url = ApiUtil.queryDeviceInventory();
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex, 55);
    }
}
