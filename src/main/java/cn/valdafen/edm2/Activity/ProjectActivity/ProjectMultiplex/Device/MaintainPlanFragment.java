/*
 * Requests one page of the maintenance plan list, tagging the query with the fragment's list type.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class MaintainPlanFragment extends DynamicListFragment {


    @Override
    public void sendRequest(JSONObject mJSONObject, int iPageCount) {
        // The caller's object is kept and changed in place, so the list_type key stays on it after
        // this call.
        this.mJSONObject = mJSONObject;
        this.mJSONObject.put("list_type",listType);
        String url = ApiUtil.QueryMaintainPlanList();
        ApiHelper.Query(handler, url, this.mJSONObject, iPageCount, 25);
    }
}
