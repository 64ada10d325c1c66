/*
 * Issues the material-ledger list request for a DynamicListFragment. It keeps the caller's filters
 * in the inherited mJSONObject and hands them, the page and ApiUtil's ledger URL to
 * ApiHelper.Query.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class MaterialLedgerFragment extends DynamicListFragment {

    @Override
    public void sendRequest(JSONObject jsonObject, int fragmentPage) {
        mJSONObject = jsonObject;
        String url = ApiUtil.QueryMaterialLedger();
        ApiHelper.Query(handler, url, this.mJSONObject, fragmentPage, 17);

    }
}
