/*
 * Sends the equipment borrowing list query. sendRequest keeps the caller's JSON object as
 * mJSONObject, writes listType into list_type and sends it to the borrowing-list URL through
 * ApiHelper.Query.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

/**
 * 设备借用
 */

public class EquipmentBorrowing extends DynamicListFragment {

    @Override
    public void sendRequest(JSONObject mJSONObject, int pageIndex) {
        this.mJSONObject=mJSONObject;
        this.mJSONObject.put("list_type", listType);
        String url = ApiUtil.QueryBorrowingList();
        // Uses the same fifth argument, 29, as the scrap and return queries.
        ApiHelper.Query(handler, url, this.mJSONObject, pageIndex, 29);
    }

}
