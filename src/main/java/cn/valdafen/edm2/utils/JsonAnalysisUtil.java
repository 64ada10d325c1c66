/*
 * Reads typed fields from net.sf.json objects without throwing. One private lookup turns every
 * kind of missing value into null, and each public reader maps that null to its own default.
 * Numbers that arrive as strings are parsed leniently.
 */
package cn.valdafen.edm2.utils;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

/**
 * 读取应答字段：对象为空、缺少该键、值为 null 或类型不符时返回默认值，不抛异常。
 */
public class JsonAnalysisUtil {

    /**
     * Returns null for a null or JSON-null object, an absent key, or a JSONNull value, so callers
     * see a single "no value" signal.
     */
    private static Object get(JSONObject obj, String key) {
        if (obj == null || obj.isNullObject() || !obj.containsKey(key)) {
            return null;
        }
        Object value = obj.get(key);
        return value instanceof JSONNull ? null : value;
    }

    public static String getString(JSONObject obj, String key) {
        Object value = get(obj, key);
        return value == null ? "" : value.toString();
    }

    public static int getInt(JSONObject obj, String key) {
        return getInt(obj, key, 0);
    }

    public static int getInt(JSONObject obj, String key, int def) {
        Object value = get(obj, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Text is parsed as a double and then truncated, so "3.9" gives 3 and " 12 " gives 12;
            // text that cannot be parsed falls back to def.
            return value == null ? def : (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static Boolean getBoolean(JSONObject obj, String key) {
        Object value = get(obj, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        // A number counts as true when it is nonzero. Text counts as true only for "true" in any
        // letter case or exactly "1", so "yes" gives false.
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }
}
