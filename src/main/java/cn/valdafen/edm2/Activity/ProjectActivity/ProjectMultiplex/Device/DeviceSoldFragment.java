/*
 * Sends the device sold list query. sendRequest stores the caller's JSON object, copies listType
 * into list_type and posts it to the sold-list URL through ApiHelper.Query.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class DeviceSoldFragment extends DynamicListFragment{
    @Override
    public void sendRequest(JSONObject mJSONObject, int pageIndex) {
        this.mJSONObject=mJSONObject;
        // The caller's object is modified in place, since only its reference is kept.
        this.mJSONObject.put("list_type", listType);
        String url = ApiUtil.QueryDevSoldList();
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex, 30);
    }
}
