/*
 * Queries QueryRepairlPlanList() with code 37, the same code the patrol plan query passes, after
 * writing listType into the caller's JSON as list_type.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class RepairPlanListFragment extends DynamicListFragment {

    @Override
    public void sendRequest(JSONObject json, int pagerIndex) {
        mJSONObject = json;
        mJSONObject.put("list_type", listType);
        String strUrl = ApiUtil.QueryRepairlPlanList();
        ApiHelper.Query(handler, strUrl, mJSONObject,  pagerIndex, 37);
    }
}
