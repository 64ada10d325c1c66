/*
 * Loads the picking-request list for a DynamicListFragment. It adds listType as list_type to the
 * caller's filter object, which is also kept in mJSONObject, and queries ApiUtil.QueryPicking
 * through ApiHelper.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class PickingRequestFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject jsonObject, int fragmentPage) {
        mJSONObject = jsonObject;
        mJSONObject.put("list_type", listType);
        String url = ApiUtil.QueryPicking();
        ApiHelper.Query(handler, url, this.mJSONObject, fragmentPage, 16);
    }
}
