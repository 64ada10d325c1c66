/*
 * Parses a menu response made of a numeric code, a message and an array of menus. Each array
 * element becomes a JsMenu through JsMenu.fill, in array order.
 */
package cn.valdafen.edm2.bean.menu;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JsMenuList {
    private int code;
    private  String msg;
    private List<JsMenu> data;

    /**
     * data starts as an empty list, so a response without "data" gives an empty list rather than
     * null.
     */
    public JsMenuList()
    {
        data=new ArrayList<>();
    }


    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setData(List<JsMenu> data) {
        this.data = data;
    }

    public List<JsMenu> getData() {
        return data;
    }


    /**
     * Any exception from a menu element propagates, so one bad entry loses the whole result.
     * Missing "code" leaves 0 and missing "msg" leaves null.
     */
    public  static  JsMenuList fill(JSONObject object)
    {
        JsMenuList result=new JsMenuList();

        if(object.containsKey("code"))
        {
            result.setCode(object.getInt("code"));
        }

        if(object.containsKey("msg"))
        {
            result.setMsg(object.getString("msg"));
        }

        if(object.containsKey("data"))
        {
          JSONArray menus=object.getJSONArray("data");
          // The list is freshly created and already empty here. Clearing it keeps the result
          // limited to this array alone.
          result.getData().clear();
          for(int index=0;index<menus.size();index++)
          {
                JsMenu menu=JsMenu.fill(menus.getJSONObject(index));
                result.getData().add(menu);
          }
        }
        return result;
    }

}
