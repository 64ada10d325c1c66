/*
 * Builds the paged fault list request and, for a chosen project item, the title and address of its
 * detail page; both methods work by setting fields inherited from BaseMultiplexFragment.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.BaseMultiplexFragment;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.projectInformation.JsProjct;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class FaultManagementFragment extends BaseMultiplexFragment {

    /**
     * Always returns true after filling both detail fields; an item whose id is 42 gets the
     * fault-detail base address followed by ?id=42.
     */
    @Override
    protected boolean getDetailUrl(JsProjct projct) {
        int id = projct.getId();
        this.detailTitle = getString(R.string.fault_detail);
        this.detailUrl = String.format("%s?id=%s", ApiUtil.topicFaultDetail(), id);
        return true;
    }

    @Override
    public void sendRequest(JSONObject mJSONObject, int iPageCount) {
        this.mJSONObject = mJSONObject;
        this.mJSONObject.put("list_type", listType);
        String url = ApiUtil.queryTopicFault();
        ApiHelper.Query(handler, url, this.mJSONObject, iPageCount, 61);
    }
}
