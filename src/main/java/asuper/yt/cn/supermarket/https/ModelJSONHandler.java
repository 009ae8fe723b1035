/*
 * Wraps JSONHandler so the success callback and each of the three failure callbacks first ask
 * avaliable(). Only a true answer passes the call on to the parent; otherwise the response is
 * dropped and no callback runs.
 */
package asuper.yt.cn.supermarket.https;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供 Model 使用的 JSONHandler：只在 avaliable() 为 true 时才把结果交给 JSONHandler 处理，
 * 界面或 Model 已销毁时丢弃结果。
 */
public abstract class ModelJSONHandler extends JSONHandler {

    /**
     * This is checked when each response arrives, not when the request starts, so a model
     * destroyed mid-request drops the late response.
     */
    public abstract boolean avaliable();

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (avaliable()) {
            super.onSuccess(statusCode, headers, response);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (avaliable()) {
            super.onFailure(statusCode, headers, responseString, throwable);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        if (avaliable()) {
            super.onFailure(statusCode, headers, throwable, response);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        if (avaliable()) {
            super.onFailure(statusCode, headers, throwable, response);
        }
    }
}
