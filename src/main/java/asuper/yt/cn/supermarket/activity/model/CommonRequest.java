/*
 * Wraps two POSTs made through ToolHTTP with the private Answer handler, which turns success and
 * every failure shape into one call carrying either a JSON object or null plus a message.
 * getVerifyCode may then start a countdown that runs on a main-thread Handler and calls
 * onCountDown once per second. Only one countdown exists at a time, because the Runnable is kept
 * in a static field and startCountDown stops the previous one first. A caller that leaves early
 * must call stopCountDown; otherwise the Runnable keeps calling its callback until it reaches 0.
 */
package asuper.yt.cn.supermarket.activity.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 多个界面共用的请求：短信验证码（含倒计时）与号码是否已验证。
 */
public class CommonRequest {
    /**
     * Bound to the main looper, so every tick after the first runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by all callers; null when no countdown is pending.
     */
    private static Runnable countDown;

    public interface VerifyCodeCallBack {
        /**
         * 请求结果：interval 为再次获取前需等待的秒数，失败时为 -1、msg 为原因；返回 true 开始倒计时
         */
        boolean onResult(int interval, String msg);

        /**
         * 倒计时每秒一次，remain 从 interval 减到 0
         */
        void onCountDown(int remain);
    }

    public interface CheckVerifiedCallBack {
        void onResult(boolean isChecked);
    }

    /**
     * 向 phone 发送 businessType 业务的验证码。
     * 请求 URL_GET_VERIFY_CODE {phone, businessType}；应答 success，resultObject 为等待秒数（缺省 60），
     * 失败时 errorMessage。
     */
    public static void getVerifyCode(Context context, String phone, String businessType, final VerifyCodeCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("businessType", businessType);
        ToolHTTP.post(context, Config.CLIENT_URL + Config.URL_GET_VERIFY_CODE, params, new Answer() {
            @Override
            void answer(JSONObject response, String error) {
                if (response == null || !response.optBoolean("success")) {
                    // With no response the transport error is passed on; with success false the
                    // server's errorMessage is passed on, or a default text when that key is
                    // missing.
                    callBack.onResult(-1, response == null ? error : response.optString("errorMessage", "获取验证码失败"));
                    return;
                }
                // A missing or non-numeric resultObject gives 60; a server value of 0 yields a
                // single onCountDown(0) and no further ticks.
                int interval = response.optInt("resultObject", 60);
                // Returning false skips the countdown entirely.
                if (callBack.onResult(interval, null)) {
                    startCountDown(interval, callBack);
                }
            }
        });
    }

    /**
     * 停止正在进行的倒计时
     */
    public static void stopCountDown() {
        if (countDown != null) {
            handler.removeCallbacks(countDown);
            countDown = null;
        }
    }

    /**
     * 查询 phone 在店铺 shopId 下是否已通过短信验证。
     * 请求 URL_CHECK_PHONE_VERIFIED {shopId, phone}；应答 success，resultObject 为 true/false。
     * 请求失败时不回调。
     */
    public static void checkPhoneVerified(Context context, String shopId, String phone, final CheckVerifiedCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", shopId);
        params.put("phone", phone);
        ToolHTTP.post(context, Config.CLIENT_URL + Config.URL_CHECK_PHONE_VERIFIED, params, new Answer() {
            @Override
            void answer(JSONObject response, String error) {
                // On a failed request the response is null and the callback is never invoked; a
                // success false answer reports the number as not verified.
                if (response != null) {
                    callBack.onResult(response.optBoolean("success") && response.optBoolean("resultObject"));
                }
            }
        });
    }

    private static void startCountDown(final int interval, final VerifyCodeCallBack callBack) {
        // Cancels any earlier countdown so that two Runnables never tick at once.
        stopCountDown();
        countDown = new Runnable() {
            private int remain = interval;

            @Override
            public void run() {
                callBack.onCountDown(remain);
                // Post-decrement: with interval 3 the ticks are 3, 2, 1, 0, so onCountDown runs
                // interval + 1 times over about interval seconds, the first at once.
                if (remain-- > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    // Clearing the field at the end turns a later stopCountDown into a no-op.
                    countDown = null;
                }
            }
        };
        // The first tick runs immediately inside the answer callback; the rest are posted to the
        // Handler.
        countDown.run();
    }

    /**
     * 把成功的 JSON 应答或失败原因交给 answer：成功时 response 非空，失败时 response 为 null
     */
    private abstract static class Answer extends JsonHttpResponseHandler {
        abstract void answer(JSONObject response, String error);

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            answer(response, null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            answer(null, message(statusCode, throwable));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            answer(null, message(statusCode, throwable));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            answer(null, message(statusCode, throwable));
        }

        private static String message(int statusCode, Throwable throwable) {
            // A status of -100 gets the no-network text; any other failure uses the throwable's
            // message, and checkPhoneVerified discards this text.
            return statusCode == -100 ? "无网络连接，请检查网络！" : "获取验证码失败：" + throwable.getMessage();
        }
    }
}
