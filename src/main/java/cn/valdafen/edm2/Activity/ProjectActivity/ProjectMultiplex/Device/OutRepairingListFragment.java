/*
 * Requests one page of the outsourced repair list, adding the fragment's list type to the caller's
 * filter object.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class OutRepairingListFragment extends DynamicListFragment {


    @Override
    public void sendRequest(JSONObject mJSONObject, int iPageCount) {
        // The passed object itself is stored and gains the list_type key, so the caller sees that
        // change.
        this.mJSONObject = mJSONObject;
        this.mJSONObject.put("list_type",listType);
        String url = ApiUtil.queryCommissionRepairList();
        ApiHelper.Query(handler, url, this.mJSONObject, iPageCount, 49);
    }
}
