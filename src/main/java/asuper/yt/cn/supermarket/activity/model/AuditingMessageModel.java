/*
 * Loads the audit form for one workflow task and sends the approve or reject decision for it.
 * requestData, agree and reject each post to their own endpoint. On success they report through
 * onComlete with the tags query_complete, agree_complete or reject_complete. On failure they pass
 * the server's errMsg or a fixed text. agree and reject take their task fields from state.mission
 * and state.processType, so the caller must fill those first. The form fetched by requestData is
 * stored in state.auditingForm.
 */
package asuper.yt.cn.supermarket.activity.model;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.entity.Mission;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 审核信息
 */
public class AuditingMessageModel extends ModelImpl<AuditingMessageModel.AuditingMessageState> {
    /**
     * Replaces the base state with an empty AuditingMessageState, so type is 0 and mission is null
     * until the caller sets them.
     */
    public AuditingMessageModel(Controller controller, DataRequestCallback dataRequestCallback) {
        super(controller, dataRequestCallback);
        this.state = new AuditingMessageState();
    }

    @Override
    public void requestData(HashMap<String, Object> param) {
        // The caller's param is posted unchanged; the result is stored only when the reply has
        // success true and a non-null resultObject.
        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL+ Config.URL_GET_AUDITING_FORM, param, new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                // Reports whether the controller, its context and the state are all still present
                // for this reply.
                return controller!=null&&controller.getContext()!=null&&state!=null;
            }

            @Override
            public void success(JSONObject res) {
                // A null reply is reported as a server data error instead of being dereferenced.
                if(res == null) {
                    onComlete("服务器返回数据错误",false);
                    return;
                }
                if(res.optBoolean("success")){
                    JSONObject resultObject = res.optJSONObject("resultObject");
                    if(resultObject == null){
                        onComlete("服务器返回数据错误",false);
                    }else {
                        // Only this path replaces auditingForm, so any failed request leaves the
                        // previous form in place.
                        state.auditingForm = resultObject;
                        onComlete("query_complete",true);
                    }
                }else {
                    onComlete(res.optString("errMsg"), false);
                }
            }

            @Override
            public void failure(int statusCode, String result, Throwable throwable) {
                // Transport failures pass on the throwable's message as the error text.
                onComlete(throwable.getMessage(), false);
            }

            @Override
            public void succError() {
                // succError reports failure with no message.
                onComlete(null, false);
            }
        });
    }

    /**
     * 同意
     */
    public void agree(HashMap<String, Object> param){
        // Adds the task's workflow fields to the caller's own map, overwriting any keys of the
        // same name, and that map is what gets posted. state.mission must be set or this line
        // throws.
        param.put("taskId", state.mission.taskId);
        param.put("processType", state.processType);
        param.put("processInstanceId", state.mission.processInstanceId);
        param.put("taskDefId", state.mission.taskDefId);
        param.put("taskDefName", state.mission.taskDefName);
        param.put("formId", state.mission.formId);
        // Here intentionId is taken from the mission, whereas reject takes it from
        // state.intentionId.
        param.put("intentionId", state.mission.intentionId);
        param.put("originatorId", state.mission.originatorId);
        param.put("originatorName", state.mission.originatorName);
        param.put("telephone", state.mission.telephone);
        param.put("companyId", state.mission.companyId);

        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL+ Config.URL_GET_AUDITING_AGREE, param, new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                return controller!=null&&controller.getContext()!=null&&state!=null;
            }

            @Override
            public void success(JSONObject res) {
                if(res == null) {
                    onComlete("服务器返回数据错误",false);
                    return;
                }
                // The reply body is read only for its success flag; agree_complete is the sole
                // success signal.
                if(res.optBoolean("success")) onComlete("agree_complete",true);
                else onComlete(res.optString("errMsg"), false);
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

    /**
     * 拒绝
     */
    public void reject(String rejectMsg){
        // Builds a fresh map instead of taking one from the caller, adding operate 3 and the
        // reject message to the same task fields that agree sends.
        HashMap<String, Object> param = new HashMap<>();
        param.put("operate", 3);
        param.put("taskId", state.mission.taskId);
        param.put("rejectMessage", rejectMsg);
        param.put("processType", state.processType);
        param.put("processInstanceId", state.mission.processInstanceId);
        param.put("taskDefId", state.mission.taskDefId);
        param.put("taskDefName", state.mission.taskDefName);
        param.put("formId", state.mission.formId);
        param.put("intentionId", state.intentionId);
        param.put("originatorId", state.mission.originatorId);
        param.put("originatorName", state.mission.originatorName);
        param.put("telephone", state.mission.telephone);
        param.put("companyId", state.mission.companyId);

        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL+ Config.URL_GET_AUDITING_REJECT, param, new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                return controller!=null&&controller.getContext()!=null&&state!=null;
            }

            @Override
            public void success(JSONObject res) {
                if(res == null) {
                    onComlete("服务器返回数据错误",false);
                    return;
                }
                // Handles the reply the same way agree does, but tags success as reject_complete.
                if(res.optBoolean("success")) onComlete("reject_complete", true);
                else onComlete(res.optString("errMsg"), false);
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

    /**
     * Shared by all three requests: mission and processType feed agree and reject, and
     * auditingForm receives the result of requestData.
     */
    public class AuditingMessageState {
        public int type = 0;
        public JSONObject auditingForm;
        public Mission mission;
        public String intentionId;  //申请id
        public String taskDefId;
        public String processType;
    }
}
