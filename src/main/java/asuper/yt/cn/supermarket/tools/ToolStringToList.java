/*
 * Converts a string list to an L-prefixed JSON string and back, using the shared Gson instance.
 */
package asuper.yt.cn.supermarket.tools;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 路径列表与字符串互转。字符串形式为 "L" 加列表的 JSON 数组，如 L["a/1.jpg","a/2.jpg"]，
 * 元素可为 null；两个方法互为逆运算。
 */
public class ToolStringToList {

    public static String ListToString(List<String> list) {
        return "L" + ToolGson.get().toJson(list);
    }

    /**
     * @return 不是 "L" 开头的列表字符串时为 null
     */
    public static List<Object> StringToList(String value) {
        // Anything without the leading L, including null, is not treated as a list string.
        if (value == null || !value.startsWith("L")) {
            return null;
        }
        try {
            // Parsed as List<Object>, so string elements come back as Strings; malformed JSON
            // throws a runtime exception, which becomes null.
            return ToolGson.get().fromJson(value.substring(1), new TypeToken<List<Object>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
