package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class RepairingListFragment extends DynamicListFragment {

    @Override
    public void sendRequest(JSONObject json, int pagerIndex) {
        mJSONObject = json;
        if (listType == 1) {
            if(secondaryType == 3) {
                mJSONObject.put("todo", 1);
                mJSONObject.put("list_type", 1);
            }
            else if(secondaryType == 4) {
                mJSONObject.put("fromList", "NeedAcceptList");
                mJSONObject.put("list_type", 4);
                }
            else if(secondaryType ==2)
            {
                mJSONObject.put("state",1);
                mJSONObject.put("list_type", 5);
                }
        }else {
            if (secondaryType == 1) {
                mJSONObject.put("today_report", 1);
            }
            else if(secondaryType == 2)
            {
                mJSONObject.put("todo",5);
                }
            else if(secondaryType == 3){
                mJSONObject.put("todo",1);
                }else{
                mJSONObject.put("fromList","ReportList");
            }

        }
        // Runs last, so a tab tag replaces any state set above: listType 1 with secondaryType 2
        // and tag 3 sends state "3", not 1.
        if (getSelectTabTag() != null)
        {
            String state = String.valueOf(getSelectTabTag());
            mJSONObject.put("state", state);
        }
        String strUrl = ApiUtil.QueryDevFautReportList();
        ApiHelper.Query(handler, strUrl, mJSONObject,  pagerIndex, 24);
    }
}
