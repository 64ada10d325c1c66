/*
 * Requests one page of the device fault report list, choosing one extra filter key from the list
 * type and the secondary type.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class RepairingListFragment extends DynamicListFragment {


    @Override
    public void sendRequest(JSONObject mJSONObject, int iPageCount) {
        this.mJSONObject = mJSONObject;
        if (listType==1){
            if (secondaryType==3){
                this.mJSONObject.put("todo", 1);
            }else if (secondaryType==4) {
                this.mJSONObject.put("fromList", "NeedAcceptList");
            }else if (secondaryType==2) {
                this.mJSONObject.put("state", 1);
            }
        }else {
            if (secondaryType==1){
                this.mJSONObject.put("today_report", 1);
            }else if (secondaryType==2){
                this.mJSONObject.put("todo", 5);
            }else if (secondaryType==3){
                this.mJSONObject.put("todo", 1);
            }else {
                this.mJSONObject.put("fromList", "ReportList");
            }
        }
        String url = ApiUtil.QueryDevFautReportList();
        ApiHelper.Query(handler, url, this.mJSONObject, iPageCount, 24);
    }
}
