/*
 * Sends the inventory-count list query for a DynamicListFragment. It passes the caller's filters,
 * the page number and the URL from ApiUtil.QueryInventoryCount to ApiHelper.Query.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.GlobalData;

import net.sf.json.JSONObject;

public class InventoryCountFragment extends DynamicListFragment {
    @Override
    public void sendRequest(JSONObject jsonObject, int fragmentPage) {
        mJSONObject = jsonObject;
        // list_type is added only when the global inventory-tabs flag is on. mJSONObject is the
        // caller's object, so the key is written into that object too.
        if (GlobalData.getInstance().isStk_inventory_tabs_enable()) {
            mJSONObject.put("list_type", listType);
        }
        String url = ApiUtil.QueryInventoryCount();
        ApiHelper.Query(handler, url, this.mJSONObject, fragmentPage, 18);

    }
}
