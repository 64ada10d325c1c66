/*
 * Builds and sends the device ledger query. sendRequest stores the caller's JSON object, logs the
 * page index and turns listType into the is_scrap and is_sold flags. It adds the selected tab as
 * nav_state, then posts the object to the ledger URL through ApiHelper.Query.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import net.sf.json.JSONObject;

/**
 * DESCRIPTION：设备台账
 */

public class DeviceLedgerFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject mJSONObject,int pageIndex) {
        this.mJSONObject=mJSONObject;
        // Logged at error level on every request, with the page index passed in.
        RenbetoLoger.e("sendRequest","pageindex:"+pageIndex);
        // listType 1 gives is_scrap 1 and is_sold 0. listType 2 gives is_scrap 0 and is_sold 1.
        // Any other value gives both 0, so the two flags are never both 1.
        if (this.listType == 1) {
            this.mJSONObject.put("is_scrap", 1);
        }else {
            this.mJSONObject.put("is_scrap", 0);
        }
        if (this.listType == 2) {
            this.mJSONObject.put("is_sold", 1);
        } else {
            this.mJSONObject.put("is_sold", 0);
        }
        // The tab tag is added only when present, so the text "null" is never sent.
        if (getSelectTabTag() != null) {
            String tag = String.valueOf(getSelectTabTag());
            this.mJSONObject.put("nav_state", tag);
        }
        String url= ApiUtil.QueryDevLedger();
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex,23);
    }
}
