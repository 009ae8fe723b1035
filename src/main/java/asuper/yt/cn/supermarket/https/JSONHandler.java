/*
 * Adapts the loopj JSON response callbacks into three abstract hooks: success, failure and
 * succError. Each callback logs the response and shows an error toast for the failure cases. In
 * every path the subclass hook runs before the toast.
 */
package asuper.yt.cn.supermarket.https;

import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolLog;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public abstract class JSONHandler extends JsonHttpResponseHandler {
    @Override
    public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        ToolLog.i("statusCode=" + statusCode + "，成功返回：" + response.toString());
        // A response without a "success" key is treated as successful, because the default here is
        // true.
        if (response.optBoolean("success", true)) {
            success(response);
        } else {
            // When success is explicitly false, succError runs first and then the server's
            // errorMessage is toasted.
            succError();
            ToolAlert.toastError(MApplication.gainContext(), response.optString("errorMessage"));
        }
    }

    @Override
    public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        ToolLog.i("statusCode=" + statusCode + ",失败原因：" + throwable.getMessage() + ",数据：" + responseString);
        failure(statusCode, responseString, throwable);
        // Status codes are mapped to messages in this order: 0 is a timeout, 404 means the service
        // is unavailable, 500 and above is a server error, and -100 means no network. Any other
        // code, such as 401, shows the throwable's message.
        if (statusCode == 0) {
            ToolAlert.toastError(MApplication.gainContext(), "网络链接超时！");
        } else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            MApplication.getToast().showErrorToast("服务器暂不提供该服务");
        } else if (statusCode >= 500) {
            MApplication.getToast().showErrorToast("服务器错误");
        } else if (statusCode == -100) {
            ToolAlert.toastError(MApplication.gainContext(), "无网络连接，请检查网络！");
        } else {
            ToolAlert.toastError(MApplication.gainContext(), throwable.getMessage());
        }
    }

    @Override
    public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONArray response) {
        ToolLog.i("JSONArray:statusCode=" + statusCode + ",失败原因：" + throwable.getMessage() + ",数据：" + response.toString());
        failure(statusCode, "" + response, throwable);
        if (statusCode == -100) {
            ToolAlert.toastError(MApplication.gainContext(), "无网络连接，请检查网络！");
        }
        // Unlike the other overrides, this one calls the superclass handler last. Its only toast
        // is the one for -100.
        super.onFailure(statusCode, headers, throwable, response);
    }

    @Override
    public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject response) {
        super.onFailure(statusCode, headers, throwable, response);
        failure(statusCode, "" + response, throwable);

        // This variant has no 404 or 5xx branch, so those codes toast the throwable's message.
        if (statusCode == 0) {
            ToolAlert.toastError(MApplication.gainContext(), "网络链接超时！");
        } else if (statusCode == -100) {
            ToolAlert.toastError(MApplication.gainContext(), "无网络连接，请检查网络！");
        } else {
            ToolAlert.toastError(MApplication.gainContext(), throwable.getMessage());
        }
        ToolLog.i("JSONObject:statusCode=" + statusCode + ",失败原因：" + throwable.getMessage());
    }

    abstract public void success(JSONObject jsonObject);

    abstract public void failure(int statusCode, String responseString, Throwable throwable);

    abstract public void succError();

}
