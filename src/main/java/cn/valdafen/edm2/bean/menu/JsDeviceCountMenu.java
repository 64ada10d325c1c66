/*
 * Builds one counter entry from a JSON object. The entry holds a label, a count string, an id, a
 * colour, a key and an optional JsFunctionText. fill copies each field only when its key is
 * present, so absent keys keep the defaults set below.
 */
package cn.valdafen.edm2.bean.menu;

import net.sf.json.JSONObject;

public class JsDeviceCountMenu {
      /**
       * The count stays a string as given in the JSON "value" field. It starts at "0" when that
       * field is missing.
       */
      private String count="0";
      /**
       * -1 remains when the JSON has no "id", which tells a parsed id apart from a missing one.
       */
      private int id=-1;
      private  String text;
      /**
       * Used as the colour when the JSON carries no "fcolor".
       */
      private String color="#ff000000";
      private  String key;
      private  JsFunctionText function_text;

      public  void setCount(String count)
      {
          this.count=count;
      }

     public  String getCount()
     {
         return count;
     }

      public void setId(int id)
      {
          this.id=id;
      }

      public int getId()
      {
          return id;
      }

      public void setText(String text)
      {
          this.text=text;
      }

      public String getText()
      {
          return text;
      }

      public  void  setColor(String color)
      {
          this.color=color;
      }

      public  String getColor()
      {
          return color;
      }

      public  void  setKey(String key)
      {
          this.key=key;
      }

      public String getKey()
      {
          return key;
      }

      public  void setFunction_text(JsFunctionText functionText)
      {
          this.function_text=functionText;
      }

      public  JsFunctionText getFunction_text(){return  function_text;}

      /**
       * Reads keys in a fixed order: name, value, id, fcolor, key, function_text. If one throws,
       * the trace is printed and the partly filled entry is still returned. For example, a
       * non-numeric "id" leaves text and count set, but key and function_text are skipped. A null
       * object is caught the same way and yields an all-default entry.
       */
      public  static JsDeviceCountMenu fill(JSONObject object)
      {
          JsDeviceCountMenu  result=new JsDeviceCountMenu();
          try {
              if(object.containsKey("name"))
              {
                  result.setText(object.getString("name"));
              }
              if(object.containsKey("value"))
              {
                  result.setCount(object.getString("value"));
              }
              if(object.containsKey("id"))
              {
                  result.setId(object.getInt("id"));
              }
              if(object.containsKey("fcolor"))
              {
                  result.setColor(object.getString("fcolor"));
              }
              if(object.containsKey("key"))
              {
                  result.setKey(object.getString("key"));
              }
              if(object.containsKey("function_text"))
              {
                  // The whole object is passed, not its "function_text" value, because
                  // JsFunctionText.fill looks that key up itself.
                  result.setFunction_text(JsFunctionText.fill(object));
              }

          }
          catch (Exception ex)
          {
              ex.printStackTrace();
          }
          return result;
      }

}
