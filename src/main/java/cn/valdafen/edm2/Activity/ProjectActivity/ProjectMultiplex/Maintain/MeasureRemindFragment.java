/*
 * Queries QueryMvRemind() with code 85; listType 1 and 3 both send list_type 1, so the request
 * body is the same for either, while other list types add nothing.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class MeasureRemindFragment extends DynamicListFragment {

    @Override
    public void sendRequest(JSONObject json, int pagerIndex) {
        mJSONObject = json;
        if(listType == 1 || listType == 3) {
            mJSONObject.put("list_type", 1);
        }
        String strUrl = ApiUtil.QueryMvRemind();
        ApiHelper.Query(handler, strUrl, mJSONObject,  pagerIndex, 85);
    }
}
