/*
 * One server-configured to-do entry, built only by fill from the reply's data2 array. The
 * top-level fields are read directly from each item. position, icon, query address, condition and
 * operations are delegated to a nested JsFunctionText that fill builds from the same item.
 */
package cn.valdafen.edm2.bean.menu;

import cn.valdafen.edm2.utils.JsonAnalysisUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 服务器配置的动态待办入口，来自待办数量应答的 data2 数组：
 * {id, name, count, function_type, is_show_search, function_text{position, icon, query_addr, condition, operation}}。
 */
public class DynamicTodo {
    private int id;
    private String name = "";
    private int count;
    private int function_type;
    private boolean is_show_search;
    /**
     * Starts as an empty JsFunctionText so that the delegating getters work on an instance fill
     * never touched. fill replaces it for each parsed item.
     */
    private JsFunctionText function_text = new JsFunctionText();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getFunction_type() {
        return function_type;
    }

    public boolean getIs_show_search() {
        return is_show_search;
    }

    /** 1 待办，2 待处理。 */
    public int getPosition() {
        return function_text.getPosition();
    }

    public String getIcon() {
        return function_text.getIcon();
    }

    public String getQueryAddr() {
        return function_text.getQuery_addr();
    }

    public String getCondition() {
        return function_text.getCondition();
    }

    public JsMenuOperation getOperations() {
        return function_text.getOperations();
    }

    /** 从整个应答读取 data2 数组；没有时返回空列表，不返回 null。 */
    public static List<DynamicTodo> fill(JSONObject reply) {
        List<DynamicTodo> list = new ArrayList<>();
        // A null reply, a JSON-null reply or a missing data2 key all leave data2 null, which gives
        // an empty list.
        Object data2 = reply == null || reply.isNullObject() ? null : reply.opt("data2");
        // A data2 that is not an array, such as an object or a string, also gives an empty list.
        if (data2 instanceof JSONArray) {
            JSONArray array = (JSONArray) data2;
            for (int i = 0; i < array.size(); i++) {
                // Elements that are not objects are skipped. For example, [{…}, 5, {…}] gives two
                // entries, so list indices need not match array indices.
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                DynamicTodo todo = new DynamicTodo();
                todo.id = JsonAnalysisUtil.getInt(item, "id");
                todo.name = JsonAnalysisUtil.getString(item, "name");
                todo.count = JsonAnalysisUtil.getInt(item, "count");
                todo.function_type = JsonAnalysisUtil.getInt(item, "function_type");
                todo.is_show_search = JsonAnalysisUtil.getBoolean(item, "is_show_search");
                // JsFunctionText.fill is given the whole item object, not a nested value picked
                // out here.
                todo.function_text = JsFunctionText.fill(item);
                list.add(todo);
            }
        }
        return list;
    }
}
