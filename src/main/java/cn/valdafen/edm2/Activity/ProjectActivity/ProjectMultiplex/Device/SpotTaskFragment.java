package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

/**
 * DESCRIPTION：抽检任务
 */

public class SpotTaskFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject mJSONObject, int pageIndex) {
        this.mJSONObject = mJSONObject;
        if (listType == 1) {
            this.mJSONObject.put("todo", 1);
        } else if (listType == 3) {
            this.mJSONObject.put("todo", 3);
        }
        // The state filter is added only when a tab is selected. Otherwise the text "null" would
        // be sent.
        if (getSelectTabTag()!=null) {
            String tag = String.valueOf(getSelectTabTag());
            this.mJSONObject.put("state", tag);
        }
        String url = ApiUtil.QuerySpotTaskList();
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex, 99);
    }
}
