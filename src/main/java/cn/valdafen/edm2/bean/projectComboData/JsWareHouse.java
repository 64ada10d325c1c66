/*
 * Holds a name and an id, both as text, set either through the two-argument constructor or by
 * fill, which copies each key only when present and leaves a missing one null.
 */
package cn.valdafen.edm2.bean.projectComboData;

import net.sf.json.JSONObject;

/**
 * 仓库类
 */

public class JsWareHouse {
    private String name;
    private String id;
    public JsWareHouse(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public JsWareHouse() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Reads id with getString, so a numeric id in the JSON arrives as its text form.
     */
    public static JsWareHouse fill(JSONObject jsonObject) {
        JsWareHouse jsWareHouse = new JsWareHouse();
        if (jsonObject.containsKey("name")) {
            jsWareHouse.setName(jsonObject.getString("name"));
        }
        if (jsonObject.containsKey("id")) {
            jsWareHouse.setId(jsonObject.getString("id"));
        }
        return jsWareHouse;
    }
}
