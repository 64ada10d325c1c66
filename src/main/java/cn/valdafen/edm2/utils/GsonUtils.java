/*
 * Builds the runtime type List<clazz> with TypeToken.getParameterized, since a generic List<T>
 * class literal cannot carry T.
 */
package cn.valdafen.edm2.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonUtils {
    /** 把 JSON 数组文本解析为指定类型的列表。 */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
