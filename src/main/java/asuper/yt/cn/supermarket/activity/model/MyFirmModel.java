/*
 * Fetches the logged-in user's performance figures into a FirmAccount state, replacing the whole
 * state on each successful reply.
 */
package asuper.yt.cn.supermarket.activity.model;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.entity.FirmAccount;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的业绩model
 */
public class MyFirmModel extends ModelImpl<FirmAccount> {

    public MyFirmModel(Controller controller, DataRequestCallback dataRequestCallback) {
        super(controller, dataRequestCallback);
        // The null check keeps any state the base class has already set.
        if(state==null)state = new FirmAccount();
    }

    @Override
    public void requestData(HashMap<String, Object> map) {
        doPost(map);
    }

    /**
     * 通用个人业绩请求方法
     */
    private void doPost(final HashMap<String, Object> map) {
        // params is the caller's own map, so devPersonnelId is added to it and stays there after
        // the call.
        final HashMap<String, Object> params = map;
        params.put("devPersonnelId", MApplication.gainData("userId"));
        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL +"app/myAchievement/findMyAchievementById.htm", params, new ModelJSONHandler() {

            @Override
            public boolean avaliable() {
                return controller!=null&&controller.getContext()!=null&&state!=null;
            }

            @Override
            public void success(JSONObject res) {
                // The reply's resultObject replaces state outright, and nothing from the previous
                // state is kept.
                state = ToolGson.get().fromJson(res.optString("resultObject"), FirmAccount.class);
                onComlete(null, true);
            }

            @Override
            public void failure(int statusCode, String result, Throwable throwable) {
                onComlete(throwable.getMessage(), false);
            }

            @Override
            public void succError() {
                // succError is reported as success with no message.
                onComlete(null, true);
            }
        });

    }
}
