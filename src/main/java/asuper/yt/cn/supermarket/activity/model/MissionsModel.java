/*
 * Loads the user's task list in pages of ten. The endpoint and parameters are chosen from the
 * MainButtonSubVO handed over as a sticky EventBus event. state.start holds the offset of the next
 * page, and state.missions collects every row loaded so far. Each successful reply appends its
 * rows and then moves start forward by the number received. A short page reports to_the_end.
 */
package asuper.yt.cn.supermarket.activity.model;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.entity.MainButtonSubVO;
import asuper.yt.cn.supermarket.entity.Mission;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的任务界面，列表
 */
public class MissionsModel extends ModelImpl<MissionsModel.MissionsState> {

    public MissionsModel(Controller controller, DataRequestCallback dataRequestCallback) {
        super(controller, dataRequestCallback);
        state = new MissionsState();
        // The sticky event is read and then removed, so it is used once and a later screen cannot
        // pick up the same value.
        state.vo = EventBus.getDefault().getStickyEvent(MainButtonSubVO.class);
        EventBus.getDefault().removeStickyEvent(MainButtonSubVO.class);
    }

    /**
     * The param argument is never read; paging comes only from state.start.
     */
    @Override
    public void requestData(HashMap<String, Object> param) {
        HashMap<String, Object> params = new HashMap<>();
        // With no vo, only a toast is shown: no request is sent and onComlete is not called.
        if (state.vo == null) MApplication.getToast().showErrorToast("数据出错了，请重试");
        else {
            // id 18 uses the notify endpoint with start and size; every other id uses the list
            // endpoint with start, length and complete, which is false only for id 16.
            if (state.vo.id == 18){
                params.put("start", state.start);
                params.put("size", 10);
            }else {
                params.put("complete", state.vo.id != 16);
                params.put("start", state.start);
                params.put("length", 10);
            }

            ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + (state.vo.id==18? Config.URL_GET_MISSIONS_NOTIFY :Config.URL_MISSION_LIST), params, new ModelJSONHandler() {
                @Override
                public boolean avaliable() {
                    return controller != null && controller.getContext() != null && state != null;
                }

                @Override
                public void success(JSONObject res) {
                    if (res == null) {
                        onComlete("服务器返回参数有误", false);
                        return;
                    }
                    if (res.optBoolean("success")) {
                        JSONArray dataArray = res.optJSONArray("data");
                        if (dataArray == null) onComlete("服务器返回参数有误", false);
                        else {
                            try {
                                List<Mission> pageMissions = ToolGson.getGson().fromJson(dataArray.toString(), new TypeToken<List<Mission>>() {
                                }.getType());
                                // The list is cleared when start is zero or less, or when it
                                // already holds more than total; a reply without total defaults to
                                // Integer.MAX_VALUE, so that test never clears.
                                if (state.start <= 0 || state.missions.size() > res.optInt("total", Integer.MAX_VALUE)) {
                                    state.missions.clear();
                                }
                                state.missions.addAll(pageMissions);
                                // Example: start 0 with 10 rows clears the list, adds 10, reports
                                // null and sets start to 10; a following page of 4 appends,
                                // reports to_the_end and sets start to 14.
                                if (pageMissions != null && pageMissions.size() >= 10) {
                                    onComlete(null, true);
                                } else {
                                    onComlete("to_the_end", true);
                                }
                                // start moves forward after onComlete, so the callback still sees
                                // the previous offset.
                                state.start += pageMissions.size();
                            } catch (Exception e) {
                                onComlete("返回参数错误", false);
                            }
                        }
                    } else {
                        onComlete(res.optString("errMsg"), false);
                    }
                }

                @Override
                public void failure(int statusCode, String result, Throwable throwable) {
                    onComlete(throwable.getMessage(), false);
                }

                @Override
                public void succError() {
                    onComlete(null, false);
                }
            });
        }
    }

    public class MissionsState {
        public int start = 0;  //列表数据第一条
        public List<Mission> missions = new ArrayList<>();
        public MainButtonSubVO vo;
    }
}
