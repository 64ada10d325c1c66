/*
 * Requests one page of the overhaul plan list, adding the fragment's list type to the caller's
 * filter object.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class OverHaulPlanFragment extends DynamicListFragment {


    @Override
    public void sendRequest(JSONObject mJSONObject, int iPageCount) {
        // The caller's object is reused rather than copied, so list_type is written onto it
        // directly.
        this.mJSONObject = mJSONObject;
        this.mJSONObject.put("list_type",listType);
        String url = ApiUtil.queryOverHaulPlan();
        ApiHelper.Query(handler, url, this.mJSONObject, iPageCount, 72);
    }
}
