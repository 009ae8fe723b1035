/*
 * Posts the given parameters to the main sub-button endpoint and turns the JSON array in the reply
 * into a list of MainButtonSubVO held in the model state. The outcome reaches the caller only
 * through onComlete. A parsed list gives true with a null message. A bad reply gives false with
 * the server's errMsg or a fixed message. A network failure or the succError path gives false with
 * no message.
 */
package asuper.yt.cn.supermarket.fragment.model;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.entity.MainButtonSubVO;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoAuditingModel extends ModelImpl<CoAuditingModel.CoAuditingState> {

    /**
     * The list starts empty, and a null parse result is swapped for an empty list, so the parse
     * paths never leave this field null.
     */
    public class CoAuditingState {
        public List<MainButtonSubVO> mainButtonSubVOs = new ArrayList<>();
    }

    public CoAuditingModel(Controller controller, DataRequestCallback callback) {
        super(controller, callback);
        // Creating the state here lets avaliable() pass as soon as a controller with a context is
        // present.
        state = new CoAuditingState();
    }

    @Override
    public void requestData(HashMap<String, Object> params) {
        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_MAIN_SUB_BUTTON, params,
                new ModelJSONHandler() {

                    @Override
                    public boolean avaliable() {
                        // Lets the handler act on the model only while the controller, its context
                        // and the state object all exist.
                        return controller != null && controller.getContext() != null && state != null;
                    }

                    @Override
                    public void success(JSONObject response) {

                        if (response == null) {
                            onComlete("\u670d\u52a1\u5668\u8fd4\u56de\u53c2\u6570\u6709\u8bef", false);
                            return;
                        }

                        // A missing or false success flag passes the server's errMsg through,
                        // which is an empty string when that key is absent, since optString
                        // defaults to "".
                        if (!response.optBoolean("success")) {
                            onComlete(response.optString("errMsg"), false);
                            return;
                        }

                        // This array is only checked for presence here; the parse below reads it
                        // from the response again.
                        JSONArray res = response.optJSONArray("resultObject");
                        if (res == null) {
                            onComlete("\u670d\u52a1\u5668\u8fd4\u56de\u53c2\u6570\u6709\u8bef", false);
                            return;
                        }


                        // A parse exception is thrown before the assignment, so the previous list
                        // stays in place and failure is reported.
                        try {
                            state.mainButtonSubVOs = ToolGson.getGson()
                                    .fromJson(response.optJSONArray("resultObject").toString(), new TypeToken<List<MainButtonSubVO>>() {
                                    }.getType());

                            // A null parse result still counts as a failure, but the field is
                            // reset first so readers see an empty list rather than null.
                            if (state.mainButtonSubVOs == null) {
                                state.mainButtonSubVOs = new ArrayList<>();
                                onComlete("\u670d\u52a1\u5668\u8fd4\u56de\u53c2\u6570\u6709\u8bef", false);
                                return;
                            }
                        } catch (Exception e) {
                            onComlete("\u670d\u52a1\u5668\u8fd4\u56de\u53c2\u6570\u6709\u8bef", false);
                            return;
                        }

                        // Success is reported with a null message, unlike the other models here,
                        // which pass a tag string.
                        onComlete(null, true);
                    }

                    @Override
                    public void failure(int statusCode, String responseBody, Throwable e) {
                        onComlete(null, false);
                    }

                    @Override
                    public void succError() {
                        onComlete(null, false);
                    }
                });
    }
}
