/*
 * Loads a task's client details and audit buttons, then turns them into the page fragments of the
 * task detail screen. The Mission comes from a sticky EventBus event that is left in place. Each
 * successful reply rebuilds state.fragmentV4s, putting a ClientDetailsFragment first and then one
 * JoinAuditingFragment per button. canAuditing and taskDefId are read from state and must be set
 * before the request.
 */
package asuper.yt.cn.supermarket.activity.model;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.activity.MymissionActivity;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.entity.ButtonInfos;
import asuper.yt.cn.supermarket.entity.ClientInfoDetail;
import asuper.yt.cn.supermarket.entity.Mission;
import asuper.yt.cn.supermarket.fragment.ClientDetailsFragment;
import asuper.yt.cn.supermarket.fragment.JoinAuditingFragment;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 任务详情
 */
public class MymissionModel extends ModelImpl<MymissionModel.MymissionState> {
    public MymissionModel(Controller controller, DataRequestCallback dataRequestCallback) {
        super(controller, dataRequestCallback);
        state = new MymissionState();
        // The sticky Mission is read but not removed, so it stays available to other receivers.
        state.mission = EventBus.getDefault().getStickyEvent(Mission.class);
    }

    @Override
    public void requestData(HashMap<String, Object> param) {
        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_GET_AUDITING_BUTTON, param, new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                return controller != null && controller.getContext() != null && state != null;
            }

            @Override
            public void success(JSONObject res) {
                if (res == null) {
                    onComlete("服务器返回数据有误", false);
                    return;
                }
                if (res.optBoolean("success")) {
                    JSONObject jo = res.optJSONObject("resultObject");
                    if (jo == null) onComlete("服务器返回数据有误", false);
                    else {
                        // The resultObject is parsed into info, and its buttonInfos drive the
                        // fragment list.
                        state.info = ToolGson.getGson().fromJson(jo.toString(), ClientInfoDetail.class);
                        List<ButtonInfos> buts = state.info.getButtonInfos();
                        // Clearing first stops a repeated request from stacking fragments.
                        state.fragmentV4s.clear();
                        state.fragmentV4s.add(ClientDetailsFragment.newInstance(state.info));
                        // Button i maps to fragment i+1 because index 0 holds the detail fragment.
                        // Example: three buttons give four fragments, processType comes from
                        // button 2, and fragment 3 receives the activity.
                        for (int i =0;i< buts.size();i++){
                            if (i == buts.size() -1){
                                // processType ends up as the last button's value; with no buttons
                                // it keeps its previous value and only the detail fragment is
                                // added.
                                state.processType = buts.get(i).processType;
                            }
                            // A null mission passes an empty originator name.
                            state.fragmentV4s.add(JoinAuditingFragment.newInstance(state.mission==null?"":state.mission.originatorName,state.canAuditing,i,buts.get(i).getParameterId(),buts.get(i).processType,state.taskDefId));
                            // The cast requires the controller to be a MymissionActivity, and only
                            // the last audit fragment receives it.
                            if (i == buts.size() -1){
                                ((JoinAuditingFragment)state.fragmentV4s.get(i+1)).setMymissionActivity((MymissionActivity) controller);
                            }
                        }
                        onComlete(null, true);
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

    public class MymissionState {
        public Mission mission;
        public ClientInfoDetail info = new ClientInfoDetail();
        public boolean canAuditing;
        public String intentionId;  //申请id
        public String taskDefId;
        public String processType;

        public List<BaseFragmentV4> fragmentV4s = new ArrayList<>();
    }
}
