/*
 * Describes what a menu item opens: a label position, an icon, a query address and condition, a
 * list of tabs, and a set of operations. fillByString parses all of these from one named field of
 * a JSON object. It hands the nested "operation" array to JsMenuOperation.fill and each "tabs"
 * element to JsMenuTab.fill. The add and scan accessors look up operations by type through the
 * JsMenuOperation held here. They return "" when no such operation exists.
 */
package cn.valdafen.edm2.bean.menu;

import cn.valdafen.edm2.utils.log.RenbetoLoger;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JsFunctionText {
    public  int getPosition() {
        return position;
    }

    public  void setPosition(int position) {
        this.position = position;
    }

    public  String getIcon() {
        return icon;
    }

    public String getQuery_addr() {
        return query_addr;
    }

    public void setQuery_addr(String query_addr) {
        this.query_addr = query_addr;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public JsMenuOperation getOperations() {
        return operations;
    }

    public void  setOperations(JsMenuOperation operations)
    {
        this.operations=operations;
    }

    public  void setIcon(String icon) {
        this.icon = icon;
    }

    //格式化Label 模式
    private  int position;
    //顶上 圆形图标
    private String icon;
    //查询条件地址
    private  String query_addr;
    //查询条件过滤参数
    private  String condition;
    //操作区标签，LIST 普通查询界面
    private List<JsMenuTab> tabs;


  private JsMenuOperation operations=null;

    /**
     * Starts with an empty tab list and an empty operation set, so the power and address queries
     * work even when nothing was parsed.
     */
    public JsFunctionText()
    {
        tabs=new ArrayList<>();
        operations=new JsMenuOperation();
    }

    public List<JsMenuTab> getTabs() {
        return tabs;
    }

    public void addTab(JsMenuTab tab)
    {
        tabs.add(tab);
    }

    /**
     * True only if at least one operation has type "add", compared ignoring case.
     */
    public boolean hadAddPower()
    {
        return  operations.hadAddMenu();
    }

    /**
     * Returns the addr of the first "add" operation, or "" when none exists, so callers need no
     * null check.
     */
    public String getAddAddr()
    {
        MenuOperation operation=operations.GetOperationByType("add");
        if(operation==null)
        {
            return "";
        }
        else
        {
            return operation.getAddr();
        }

    }
    public boolean hadScanPower()
    {

        return  operations.hadScanMenu();
    }

    public String getScanAddr()
    {
        MenuOperation operation=operations.GetOperationByType("scan");
        if(operation==null)
        {
            return "";
        }
        else
        {
            return operation.getAddr();
        }
    }

    /**
     * Returns the param of the first "scan" operation, or "" when there is no scan operation.
     */
    public  String getScanParamName()
    {
        MenuOperation operation=operations.GetOperationByType("scan");
        if(operation==null)
        {
            return "";
        }
        else
        {
            return operation.getParam();
        }
    }

    /**
     * Reads the "function_text" field. JsMenu and JsDeviceCountMenu call this with their whole
     * JSON object.
     */
    public static JsFunctionText fill(JSONObject object)
    {
        return fillByString(object,"function_text");
    }

    /**
     * Returns a new object even when fieldName is absent or parsing fails. In that case it keeps
     * position 0, empty tabs and empty operations. A failure is logged by message only, and
     * whatever was set before it stays. For example, if the third tab is malformed, the first two
     * tabs remain.
     */
    public static JsFunctionText fillByString(JSONObject object,String fieldName)
    {
        JsFunctionText result=new JsFunctionText();
        try {
            if(object.containsKey(fieldName))
            {
                // The value is fetched as a string and parsed again, so the field may hold either
                // a nested object or a string containing JSON.
                JSONObject FunctionText=JSONObject.fromObject(object.getString(fieldName));

                if(FunctionText!=null)
                {
                    if(FunctionText.containsKey("position"))
                    {
                        result.setPosition(FunctionText.getInt("position"));
                    }
                    if(FunctionText.containsKey("icon"))
                    {
                        result.setIcon(FunctionText.getString("icon"));
                    }
                    if(FunctionText.containsKey("query_addr"))
                    {
                        result.setQuery_addr(FunctionText.getString("query_addr"));
                    }
                    if(FunctionText.containsKey("condition"))
                    {
                        result.setCondition(FunctionText.getString("condition"));
                    }


                    if(FunctionText.containsKey("operation"))
                    {
                        // The inner object is passed because JsMenuOperation.fill reads its
                        // "operation" array directly.
                        JsMenuOperation operation1=JsMenuOperation.fill(FunctionText);
                        result.setOperations(operation1);
                    }
                    if(FunctionText.containsKey("tabs"))
                    {
                        // Tabs keep the order of the JSON array.
                        JSONArray js_tabs=JSONArray.fromObject(FunctionText.getString("tabs"));
                        for (int i=0;i<js_tabs.size();i++)
                        {
                            JsMenuTab tab=JsMenuTab.fill(js_tabs.getJSONObject(i));
                            result.addTab(tab);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            RenbetoLoger.e("JsFunctionText parse",ex.getMessage());
        }
        return  result;
    }
}
