/*
 * Lists fault records and opens their details. sendRequest stamps the query with listType and
 * sends it to queryTopicFault() through ApiHelper.Query with handler and code 61; getDetailUrl
 * sets the detail title and a URL keyed by the item id.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.BaseMultiplexFragment;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.projectInformation.JsProjct;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class FaultManagementFragment extends BaseMultiplexFragment {
    @Override
    protected boolean getDetailUrl(JsProjct item) {
        int id = item.getId();
        detailTitle = getString(R.string.fault_detail);
        // e.g. item id 42 gives topicFaultDetail() + "?id=42".
        detailUrl = ApiUtil.topicFaultDetail() + "?id="+ id;
        return true;
    }

    @Override
    public void sendRequest(JSONObject json, int pagerIndex) {
        // mJSONObject is the caller's object itself, so list_type is also written into the JSON
        // the caller passed.
        mJSONObject = json;
        mJSONObject.put("list_type", listType);
        String strUrl = ApiUtil.queryTopicFault();
        ApiHelper.Query(handler, strUrl, mJSONObject,  pagerIndex, 61);
    }
}
