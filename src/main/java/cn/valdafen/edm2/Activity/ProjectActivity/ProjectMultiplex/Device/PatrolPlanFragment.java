/*
 * Requests one page of the patrol plan list; unlike its sibling fragments it adds no list_type
 * key, so the caller's filter object is sent as given.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class PatrolPlanFragment extends DynamicListFragment {


    @Override
    public void sendRequest(JSONObject mJSONObject, int iPageCount) {
        this.mJSONObject = mJSONObject;
        String url = ApiUtil.QueryPatrolPlanList();
        ApiHelper.Query(handler, url, this.mJSONObject, iPageCount, 37);
    }
}
