package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;

import net.sf.json.JSONObject;

public class OverHaulListFragment  extends DynamicListFragment {

    @Override
    public void sendRequest(JSONObject json, int pagerIndex) {
        mJSONObject = json;
        if (listType == 1) {
            mJSONObject.put("todo", 1);//待接收
        }else if (listType == 4) {
            mJSONObject.put("todo", 2);//待审核
        }else if (listType == 3) {
            mJSONObject.put("todo", 3);//我的列表
        }
        String strUrl = ApiUtil.queryOverHaulTask();
        ApiHelper.Query(handler, strUrl, mJSONObject,  pagerIndex, 71);
    }
}
