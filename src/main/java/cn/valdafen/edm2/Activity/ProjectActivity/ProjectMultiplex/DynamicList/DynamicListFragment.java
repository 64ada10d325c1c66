/*
 * Specialises the shared multiplex fragment for dynamic lists. When an item is opened, it turns
 * the item's relative "url" and "param" fields into an absolute detail URL. When querying, it adds
 * the selected tab as a "state" field to the request JSON before sending it to the query endpoint.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.BaseMultiplexFragment;
import cn.valdafen.edm2.bean.projectInformation.JsProjct;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import net.sf.json.JSONObject;

public class DynamicListFragment extends BaseMultiplexFragment{
    @Override
    protected boolean getDetailUrl(JsProjct jp) {
        // detailTitle is cleared on every call. When the item has no JSON object, detailUrl is
        // left as it was, yet the method still returns true.
        detailTitle="";
        JSONObject jsonObject=jp.getObject();
        if(jsonObject!=null) {
            //在列表里面url是相对路径，点击时需要补全成绝对路径
            String strurl = JsonAnalysisUtil.getString(jsonObject, "url");
            // This avoids a double slash: a base ending in "/" combined with "/page" yields a
            // single "/" between them.
            if(ApiUtil.SERVER_URL.endsWith("/") && strurl.startsWith("/"))
            {
                strurl = strurl.substring(1);
            }
            detailUrl= ApiUtil.SERVER_URL+strurl;
            // The param string is joined with "&" when the url already has a query part, otherwise
            // with "?"; for example, "page?a=1" becomes "page?a=1&" followed by the param.
            if(strurl.contains("?"))
                detailUrl+="&";
            else
                detailUrl+="?";

            detailUrl+=JsonAnalysisUtil.getString(jsonObject,"param");
        }
        RenbetoLoger.e("getDetailUrl","vpPostion: "+listType+" url : "+detailUrl);
        return true;
    }

    @Override
    public void sendRequest(JSONObject jsonObject, int method) {
        this.mJSONObject=jsonObject;
        // The request object is kept in mJSONObject so getExtParam can later add fields to the
        // same object; the tab tag is sent as its string form.
        String url = ApiUtil.SERVER_BASE_URL+query_url;
        if(getSelectTabTag()!=null){
            String strState = String.valueOf(getSelectTabTag());
            mJSONObject.put("state",strState);
        }
        ApiHelper.Query(handler, url, mJSONObject,  method, 85);

    }
    /**
     * This changes mJSONObject in place, so it needs sendRequest or the base fragment to have set
     * that object first. Each field is added only when its value is not null.
     */
    public void getExtParam() {//获得额外增加的参数
        if(getExpDate()!=null){
            mJSONObject.put("expDate",getExpDate());
        }

        if(getSelectTabTag()!=null){
            String strState = String.valueOf(getSelectTabTag());
            mJSONObject.put("state",strState);
        }
    }
}
