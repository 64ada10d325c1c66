package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

/**
 * DESCRIPTION：特种设备检查
 */

public class SpecialEqpInspectionFrament extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject mJSONObject, int pageIndex) {
        this.mJSONObject = mJSONObject;
        if (listType == 1) {
            this.mJSONObject.put("todo", 1);
        } else if (listType == 3) {
            this.mJSONObject.put("todo", 3);
        }
        String url = ApiUtil.QuerySpecialEquipmentInspection();
        // Shares the fifth argument 85 with the special equipment ledger query.
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex, 85);
    }
}
