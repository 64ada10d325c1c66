/*
 * Requests one page of the maintenance task list, deriving filter keys from the list type and the
 * selected tab.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class MaintainTaskFragment extends DynamicListFragment {


    @Override
    public void sendRequest(JSONObject mJSONObject, int iPageCount) {
        this.mJSONObject = mJSONObject;
        if (listType == 1) {
            this.mJSONObject.put("todo", 1);
        }else if (listType == 4) {
            this.mJSONObject.put("todo", 2);
        }else if (listType == 3) {
            this.mJSONObject.put("todo", 3);
        }
        if (getSelectTabTag()!=null){
            // The tab tag is sent as text, so a tag of 2 becomes state "2"; with no tag the state
            // key is left out.
            String str = String.valueOf(getSelectTabTag());
            this.mJSONObject.put("state", str);
        }
        String url = ApiUtil.QueryMaintainTaskList();
        ApiHelper.Query(handler, url, this.mJSONObject, iPageCount, 26);
    }
}
