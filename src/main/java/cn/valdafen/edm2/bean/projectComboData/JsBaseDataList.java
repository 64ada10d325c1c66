/*
 * Wraps a response made of a numeric code, a message text and an array of JsBaseData items. fill
 * copies code and msg when they are present. If "data" exists, fill clears the list and adds one
 * item per array element through JsBaseData.fill, in array order; otherwise the list stays empty.
 */
package cn.valdafen.edm2.bean.projectComboData;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JsBaseDataList {
    private int code;
    private String msg;
    /**
     * Starts empty, so a response without "data" yields an empty list rather than null.
     */
    private List<JsBaseData> dataList = new ArrayList<JsBaseData>();

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<JsBaseData> getDataList() {
        return dataList;
    }

    public void setDataList(List<JsBaseData> dataList) {
        this.dataList = dataList;
    }

    public static JsBaseDataList fill(JSONObject json) {
        JsBaseDataList jsBaseDataList = new JsBaseDataList();
        if (json.containsKey("code")) {
            jsBaseDataList.setCode(json.getInt("code"));
        }
        if (json.containsKey("msg")) {
            jsBaseDataList.setMsg(json.getString("msg"));
        }
        if (json.containsKey("data")){
            JSONArray jsonArray = json.getJSONArray("data");
            jsBaseDataList.getDataList().clear();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsBaseData baseData = JsBaseData.fill(jsonArray.getJSONObject(i));
                jsBaseDataList.getDataList().add(baseData);
            }
        }

        return jsBaseDataList;
    }
}
