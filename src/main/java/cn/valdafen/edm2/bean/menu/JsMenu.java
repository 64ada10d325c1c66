/*
 * Holds one menu entry: an id, a name, a position, a function type, optional function details and
 * an image. fill takes the text fields from JSON. The bitmap is never read from JSON and must be
 * set separately. Unlike the counter classes, fill has no try/catch, so a malformed value raises
 * the exception to the caller.
 */
package cn.valdafen.edm2.bean.menu;

import android.graphics.Bitmap;

import net.sf.json.JSONObject;

public class JsMenu {
   private int id;
   private  String menuname;
   /**
    * -1 means no position was given. A parsed value is one lower than the JSON number.
    */
   private  int serialno=-1;

  //0是普通
  private  int function_type;
  private JsFunctionText function_text;

    private Bitmap bitmap;


    public int getFunction_type() {
        return function_type;
    }
    public void setFunction_type(int function_type) {
        this.function_type = function_type;
    }

    public JsFunctionText getFunction_text() {
        return function_text;
    }

    public void setFunction_text(JsFunctionText function_text) {
        this.function_text = function_text;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    public void setMenuname(String menuname) {
        this.menuname = menuname;
    }

    public String getMenuname() {
        return menuname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public  void setSerialno(int serialno){
        this.serialno=serialno;
    }
    public int getSerialno()
    {
        return  serialno;
    }


    /**
     * A wrong type for "id", "serialno" or "function_type" throws out of this method. Inside
     * JsMenuList.fill, that aborts parsing of the whole list.
     */
    public  static JsMenu fill(JSONObject object)
      {
          JsMenu result=new JsMenu();
         if(object.containsKey("menuname"))
         {
             result.setMenuname(object.getString("menuname"));
         }

          if(object.containsKey("id"))
          {
              result.setId(object.getInt("id"));
          }


          if(object.containsKey("serialno"))
          {
              // Makes the serial number zero-based: a JSON serialno of 1 is stored as 0, and 3 is
              // stored as 2.
              result.setSerialno(object.getInt("serialno")-1);
          }

          if(object.containsKey("function_type"))
          {
              result.setFunction_type(object.getInt("function_type"));
          }
          else
          {
              // A missing function_type falls back to 0, which the field comment marks as the
              // ordinary kind.
              result.setFunction_type(0);
          }

          // Without this key function_text stays null, so callers must check it before use.
          if(object.containsKey("function_text"))
          {
              JsFunctionText function_text=JsFunctionText.fill(object);
              result.setFunction_text(function_text);
          }

          return  result;
      }

}
