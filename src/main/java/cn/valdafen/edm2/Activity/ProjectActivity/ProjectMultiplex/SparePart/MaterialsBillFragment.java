/*
 * Requests the materials-bill list for a DynamicListFragment. It saves the caller's filter object
 * in mJSONObject, then calls ApiHelper.Query with ApiUtil's materials-bill URL and the given page.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class MaterialsBillFragment extends DynamicListFragment {

    @Override
    public void sendRequest(JSONObject jsonObject, int page) {

        mJSONObject = jsonObject;
        String url = ApiUtil.QueryMaterialsBill();
        ApiHelper.Query(handler, url, this.mJSONObject, page, 89);

    }
}
