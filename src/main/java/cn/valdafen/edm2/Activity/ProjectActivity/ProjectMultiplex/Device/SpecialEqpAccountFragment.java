/*
 * Sends the special equipment ledger query. sendRequest stores the caller's JSON object, calls
 * getExtParam and then posts the object to the special-equipment ledger URL through
 * ApiHelper.Query.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

/**
 * DESCRIPTION：特种设备台账
 */

public class SpecialEqpAccountFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject mJSONObject,int pageIndex) {
        this.mJSONObject=mJSONObject;

        // Called after mJSONObject is replaced and before the query is sent. Any return value is
        // ignored here.
        getExtParam();

        String url= ApiUtil.QuerySpecialEquipmentAccount();
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex,85);
    }

}
