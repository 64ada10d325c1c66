/*
 * Supplies the request step for a DynamicListFragment list. It stores the caller's filter object
 * in the inherited mJSONObject, then queries the in-use material URL from ApiUtil through
 * ApiHelper.Query, passing the requested page.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class InuseSparepartFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject jsonObject, int fragmentPage) {
        mJSONObject = jsonObject;
        String url = ApiUtil.QueryInuseMaterialList();
        ApiHelper.Query(handler, url, this.mJSONObject, fragmentPage,
                81);
    }
}
