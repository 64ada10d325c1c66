/*
 * Describes one tab of a list screen: its name, a type that defaults to "list", a filter condition
 * and a query address. fill copies whichever keys the JSON object has. For example,
 * {"name":"Done"} gives a tab of type "list" with an empty condition and address.
 */
package cn.valdafen.edm2.bean.menu;

import net.sf.json.JSONObject;

public class JsMenuTab {
     /**
      * These fields have package access, so code in the same package can read them without the
      * getters.
      */
     String name="";
     String type="list";
     String condition="";
     String queryAddr="";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getQueryAddr() {
        return queryAddr;
    }

    public void setQueryAddr(String queryAddr) {
        this.queryAddr = queryAddr;
    }

    /**
     * The JSON key "query_addr" maps to queryAddr. All other keys keep their own names.
     */
    public  static  JsMenuTab fill(JSONObject object)
    {
        JsMenuTab tab=new JsMenuTab();
        if(object.containsKey("name"))
        {
            tab.setName(object.getString("name"));
        }
        if(object.containsKey("type"))
        {
            tab.setType(object.getString("type"));
        }
        if(object.containsKey("condition"))
        {
            tab.setCondition(object.getString("condition"));
        }
        if(object.containsKey("query_addr"))
        {
            tab.setQueryAddr(object.getString("query_addr"));
        }

        return tab;
    }
}
