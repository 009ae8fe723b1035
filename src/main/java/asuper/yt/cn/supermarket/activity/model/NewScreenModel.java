/*
 * Fetches the main-screen button list and a new-mission count from the server and stores both in
 * one shared NewScreenState. requestData posts the caller's params unchanged. getNewmissionsCount
 * builds its own params from the stored user id. Each request reports through onComlete with its
 * own tag, "query" or "getCount", so the caller can tell which one finished. Failures pass either
 * an error text or null.
 */
package asuper.yt.cn.supermarket.activity.model;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.entity.MainButtonVO;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewScreenModel extends ModelImpl<NewScreenModel.NewScreenState> {

    /**
     * Inner (non-static) state bound to this model. mainButtonVOList starts empty rather than
     * null, and num stays 0 until a count response arrives.
     */
    public class NewScreenState {
        public List<MainButtonVO> mainButtonVOList = new ArrayList<>();
        public int num;
    }
    public NewScreenModel(Controller controller, DataRequestCallback callback) {
        super(controller, callback);
        state = new NewScreenState();
    }

    @Override
    public void requestData(HashMap<String, Object> params) {

        // The request URL is CLIENT_URL joined with URL_MAIN_BUTTON. Every branch of the handler
        // below ends in exactly one onComlete call.
        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_MAIN_BUTTON, params,
                new ModelJSONHandler() {

                    @Override
                    public boolean avaliable() {
                        // Returns true only while the controller, its context and the state all
                        // exist.
                        return (NewScreenModel.this.controller != null
                                && NewScreenModel.this.controller.getContext() != null
                                && NewScreenModel.this.state != null);
                    }

                    @Override
                    public void success(JSONObject response) {
                        if (response == null) {
                            onComlete("服务器返回参数有误", false);
                            return;
                        }
                        // optBoolean yields false when "success" is missing or not a boolean, so
                        // such a response takes the errMsg branch. optString gives "" when errMsg
                        // is absent.
                        if (response.optBoolean("success")) {
                            JSONArray res = response.optJSONArray("resultObject");
                            if (res == null) {
                                onComlete("服务器返回参数有误", false);
                            } else {
                                try{
                                    // resultObject is read again and parsed with Gson through a
                                    // TypeToken into a typed list. A parse exception goes to the
                                    // catch, which leaves the previous list in place.
                                    state.mainButtonVOList = ToolGson.getGson().fromJson(response.optJSONArray("resultObject").toString(), new TypeToken<List<MainButtonVO>>(){}.getType());
                                    // A null parse result is swapped for an empty list, so readers
                                    // of mainButtonVOList never meet null.
                                    if (null == state.mainButtonVOList) {
                                        state.mainButtonVOList = new ArrayList<>();
                                        onComlete("服务器返回参数有误", false);
                                        return;
                                    }
                                } catch (Exception e) {
                                    onComlete("服务器返回参数有误", false);
                                    return;
                                }
                                // Reached only after a non-null list was stored.
                                onComlete("query",true);
                            }
                        } else {
                            onComlete(response.optString("errMsg"), false);
                        }
                    }

                    @Override
                    public void failure(int statusCode, String responseBody, Throwable error) {
                        // Transport failures and succError both report a null message, so the
                        // caller cannot tell them apart by the text.
                        onComlete(null, false);
                    }

                    @Override
                    public void succError() {
                        onComlete(null, false);
                    }
                });
    }

    /**
     * The count request uses its own map, so no caller params are involved.
     */
    public void getNewmissionsCount() {
        Map<String, Object> params = new HashMap<>();

        // The value stored under "userId" is sent as employeeId. If nothing is stored, null is put
        // as-is.
        params.put("employeeId", MApplication.gainData("userId"));

        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_NEW_MISSION_COUNT, params,
                new ModelJSONHandler() {

                    @Override
                    public boolean avaliable() {
                        // This check looks only at the state, not at the controller or its
                        // context.
                        return  NewScreenModel.this.state != null;
                    }

                    @Override
                    public void success(JSONObject response) {
                        // A null response, or one whose success flag is false, returns without
                        // calling onComlete, so the caller gets no callback in those cases.
                        if (response == null) {
                            return;
                        }
                        if (response.optBoolean("success")) {
                            // optInt falls back to 0 when resultObject is missing or not numeric,
                            // and it also converts a numeric string such as "5" to 5.
                            state.num = response.optInt("resultObject", 0);
                            onComlete("getCount", true);
                        }
                    }
                    // Here a failure does report, with a null message, unlike the
                    // unsuccessful-response case above.
                    @Override
                    public void failure(int statusCode, String responseBody, Throwable error) {
                        onComlete(null, false);
                    }

                    @Override
                    public void succError() {
                        onComlete(null, false);
                    }
                });
    }
}
