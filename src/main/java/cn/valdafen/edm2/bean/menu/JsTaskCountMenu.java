/*
 * Builds one task counter entry from JSON, with a label, a count string, a key and a colour. It
 * mirrors JsDeviceCountMenu without the id and function details. Here every string field defaults
 * to a non-null value.
 */
package cn.valdafen.edm2.bean.menu;

import net.sf.json.JSONObject;

public class JsTaskCountMenu {
    /**
     * Stays "0" when the JSON has no "value".
     */
    private  String count="0";
    /**
     * Starts as "" instead of null, so a missing "name" can still be displayed.
     */
    private String text="";
    private String color="#ff000000";
    private String key="";

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }


    /**
     * Keys are read in the order name, value, key, fcolor. If one throws, the trace is printed and
     * the entry is returned with the fields set so far. A null object is caught the same way and
     * yields all defaults.
     */
    public static JsTaskCountMenu fill(JSONObject object)
    {
        JsTaskCountMenu  result=new JsTaskCountMenu();
        try {
            if(object.containsKey("name"))
            {
                result.setText(object.getString("name"));
            }
            if(object.containsKey("value"))
            {
                result.setCount(object.getString("value"));
            }
            if(object.containsKey("key"))
            {
                result.setKey(object.getString("key"));
            }
            if(object.containsKey("fcolor"))
            {
                result.setColor(object.getString("fcolor"));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
}
