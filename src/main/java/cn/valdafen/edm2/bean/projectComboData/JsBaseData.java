/*
 * Holds one base-data node read from a net.sf.json JSONObject; fill is the only way to set its
 * fields, and the class exposes getters only.
 */
package cn.valdafen.edm2.bean.projectComboData;

import net.sf.json.JSONObject;

/**
 * 基础数据树的一项：id、name、value、pid（pid 为 "0" 表示根）。
 */
public class JsBaseData {
    private String id;
    private String name;
    private String value;
    private String pid;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Absent keys leave the field null; values are read as text.
     */
    public static JsBaseData fill(JSONObject jsonObject) {
        // A new object is built on every call, so fill never returns null.
        JsBaseData data = new JsBaseData();
        // Each key is checked with containsKey first, so getString is reached only for keys that
        // are present and missing ones stay null.
        if (jsonObject.containsKey("id")) {
            data.id = jsonObject.getString("id");
        }
        if (jsonObject.containsKey("name")) {
            data.name = jsonObject.getString("name");
        }
        if (jsonObject.containsKey("value")) {
            data.value = jsonObject.getString("value");
        }
        if (jsonObject.containsKey("pid")) {
            data.pid = jsonObject.getString("pid");
        }
        return data;
    }
}
