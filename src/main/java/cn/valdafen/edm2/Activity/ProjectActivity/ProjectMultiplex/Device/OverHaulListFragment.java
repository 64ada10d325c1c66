/*
 * Requests one page of the overhaul task list, adding the fragment's list type to the caller's
 * filter object.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class OverHaulListFragment extends DynamicListFragment{

    @Override
    public void sendRequest(JSONObject mJSONObject, int iPageCount) {
        // The same object is kept as the fragment's current query, so it carries list_type
        // afterwards.
        this.mJSONObject = mJSONObject;
        this.mJSONObject.put("list_type",listType);
        String url = ApiUtil.queryOverHaulTask();
        ApiHelper.Query(handler, url, this.mJSONObject, iPageCount, 71);
    }
}
