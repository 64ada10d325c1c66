/*
 * Sends the equipment return list query. sendRequest stores the caller's JSON object, copies
 * listType into list_type and posts it to the return-list URL through ApiHelper.Query.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class EquipmentReturn extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject mJSONObject, int pageIndex) {
        this.mJSONObject=mJSONObject;
        // listType is sent unchanged, and the caller's object gains the key as well.
        this.mJSONObject.put("list_type", listType);
        String url = ApiUtil.QueryReturnList();
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex, 29);
    }
}
