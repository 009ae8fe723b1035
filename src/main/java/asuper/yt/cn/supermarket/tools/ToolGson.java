/*
 * Shares one Gson instance; get and getGson return the same object.
 */
package asuper.yt.cn.supermarket.tools;

import com.google.gson.Gson;

/**
 * 共用的 Gson 实例。
 */
public class ToolGson {
    private static final Gson gson = new Gson();

    public static Gson get() {
        return gson;
    }

    public static Gson getGson() {
        return gson;
    }
}
