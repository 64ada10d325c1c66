/*
 * Builds and sends the device acceptance list query. sendRequest keeps the caller's JSON filter as
 * mJSONObject, turns listType into list_type and adds the selected tab as type. It then posts the
 * object to the acceptance-list URL through ApiHelper.Query.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

/**
 * 功    能：设备验收
 */
public class DeviceAcceptanceFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject mJSONObject, int pageIndex) {
        this.mJSONObject = mJSONObject;
        // Only listType 1 is sent as it is. Any other value, such as 0 or 3, is sent as list_type
        // 2.
        if (listType == 1) {
            this.mJSONObject.put("list_type", 1);
        } else {
            this.mJSONObject.put("list_type", 2);
        }
        // Without this check, String.valueOf would send the text "null" as type.
        if (getSelectTabTag()!=null){
            String tag= String.valueOf(getSelectTabTag());
            this.mJSONObject.put("type", tag);
        }
        String url = ApiUtil.QueryDeviceAcceptanceRequestList();
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex, 63);
    }
}
