/*
 * Sends the device scrap list query. sendRequest stores the caller's JSON object, sets list_type
 * from listType and passes it to ApiHelper.Query with the scrap-list URL.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

/**
 * 功    能：设备报废
 */
public class DeviceScrapFragment extends DynamicListFragment{

    @Override
    public void sendRequest(JSONObject mJSONObject, int pageIndex) {
        this.mJSONObject = mJSONObject;
        this.mJSONObject.put("list_type", listType);
        String url = ApiUtil.QueryDevScrapList();
        // Passes the fifth argument 29, the same value the borrowing and return queries use.
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex, 29);
    }
}
