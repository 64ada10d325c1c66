/*
 * Sends the device allocation list query. sendRequest stores the caller's JSON object, sets
 * list_type and passes it to ApiHelper.Query with the allocation-list URL.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

/**
 * 功    能：设备调拨
 */
public class DeviceAllocationFragment extends DynamicListFragment{

    @Override
    public void sendRequest(JSONObject mJSONObject, int pageIndex) {
        this.mJSONObject = mJSONObject;
        // listType is copied unchanged. The object is changed in place, so the caller's object
        // gains list_type too.
        this.mJSONObject.put("list_type", listType);
        String url = ApiUtil.QueryDevAllactionList();
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex, 28);
    }
}
