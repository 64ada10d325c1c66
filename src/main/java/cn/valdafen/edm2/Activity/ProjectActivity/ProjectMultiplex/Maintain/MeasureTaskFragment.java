/*
 * Queries QueryMvTaskList() with code 85 after adding filters: listType 1 adds listtype 3,
 * listType 3 adds fromList "mylist", and the selected tab tag, if any, becomes a text state such
 * as "2".
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class MeasureTaskFragment  extends DynamicListFragment {

    @Override
    public void sendRequest(JSONObject json, int pagerIndex) {
        mJSONObject = json;
        if (listType == 1) {
            mJSONObject.put("listtype", 3);
        }else if (listType == 3) {
            mJSONObject.put("fromList", "mylist");//我的列表
        }
        if (getSelectTabTag() != null)
        {
            String taskState = String.valueOf(getSelectTabTag());
            mJSONObject.put("state", taskState);
        }

        String strUrl = ApiUtil.QueryMvTaskList();
        ApiHelper.Query(handler, strUrl, mJSONObject,  pagerIndex, 85);
    }
}
