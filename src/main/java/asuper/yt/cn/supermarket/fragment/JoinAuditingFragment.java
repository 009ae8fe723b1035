/*
 * Audit page for one task. It shows the submitter, the submitted form and the audit trail, plus
 * agree and reject buttons on the task being audited. Two models share the work: JoinAuditingModel
 * loads the audit info and then the trail, while AuditingMessageModel loads the submitted form and
 * sends the decision. doBusiness gives both models the process type and the sticky Mission's
 * intention id, then starts both requests. When the audit info arrives, its own intentionId
 * replaces the shared id in both models. A successful decision shows a toast and calls
 * auditComplete on the activity.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.MymissionActivity;
import asuper.yt.cn.supermarket.activity.model.AuditingMessageModel;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.entity.Mission;
import asuper.yt.cn.supermarket.entity.NodeInfo;
import asuper.yt.cn.supermarket.fragment.model.JoinAuditingModel;
import asuper.yt.cn.supermarket.tools.ToolGson;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 审核页：提交的表单、审核记录，可审核时同意或驳回（驳回须填原因）
 */
public class JoinAuditingFragment extends BaseFragmentV4 {

    private JoinAuditingModel model;
    private AuditingMessageModel messageModel;
    private MymissionActivity mymissionActivity;
    private TextView info;
    private LinearLayout form;
    private LinearLayout nodes;
    private EditText reason;

    /**
     * canAuditing alone does not show the buttons: initView also needs setMymissionActivity to
     * have been called on this instance.
     */
    public static JoinAuditingFragment newInstance(String originatorName, boolean canAuditing, int index, String parameterId, String processType, String taskDefId) {
        Bundle args = new Bundle();
        args.putString("originatorName", originatorName);
        args.putBoolean("canAuditing", canAuditing);
        args.putInt("index", index);
        args.putString("parameterId", parameterId);
        args.putString("processType", processType);
        args.putString("taskDefId", taskDefId);
        JoinAuditingFragment fragment = new JoinAuditingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the page of the task being audited gets the activity; only that page shows the buttons.
     */
    public void setMymissionActivity(MymissionActivity mymissionActivity) {
        this.mymissionActivity = mymissionActivity;
    }

    @Override
    public int bindLayout() {
        ModelImpl.DataRequestCallback callback = new ModelImpl.DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                // Only this model's message strings reach refreshData; a failure with a blank
                // message stays silent.
                if (isSuccess) {
                    refreshData(msg);
                } else if (msg != null && !msg.trim().isEmpty()) {
                    MApplication.getToast().showErrorToast(msg);
                }
            }
        };
        model = new JoinAuditingModel(this, callback);
        messageModel = new AuditingMessageModel(this, new ModelImpl.DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                // Both models answer "query_complete": this one with the submitted form.
                if (isSuccess && "query_complete".equals(msg)) {
                    showForm(messageModel.getState().auditingForm);
                } else if (isSuccess) {
                    // Any success other than query_complete counts as a decision: agree_complete
                    // shows the approval toast, and every other message shows the rejection toast.
                    MApplication.getToast().showSuccessToast("agree_complete".equals(msg) ? "审核通过" : "已驳回");
                    // Decisions come only from the buttons, which are visible only when
                    // mymissionActivity was set.
                    mymissionActivity.auditComplete();
                } else if (msg != null && !msg.trim().isEmpty()) {
                    MApplication.getToast().showErrorToast(msg);
                }
            }
        });
        return R.layout.fragment_join_auditing;
    }

    @Override
    public void initView(View view) {
        info = (TextView) view.findViewById(R.id.auditing_info);
        form = (LinearLayout) view.findViewById(R.id.auditing_form);
        nodes = (LinearLayout) view.findViewById(R.id.auditing_nodes);
        reason = (EditText) view.findViewById(R.id.auditing_reason);
        ((TextView) view.findViewById(R.id.auditing_originator)).setText("提交人：" + getArguments().getString("originatorName"));
        // Read once, when the view is built, so setMymissionActivity must be called before
        // initView; setting it later leaves the buttons hidden.
        boolean canAuditing = getArguments().getBoolean("canAuditing") && mymissionActivity != null;
        view.findViewById(R.id.auditing_buttons).setVisibility(canAuditing ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.auditing_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> param = new HashMap<>();
                // Agree sends whatever the reason box holds, even empty text, while reject below
                // requires text.
                param.put("auditMessage", reason.getText().toString().trim());
                messageModel.agree(param);
            }
        });
        view.findViewById(R.id.auditing_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = reason.getText().toString().trim();
                if (msg.isEmpty()) {
                    MApplication.getToast().showErrorToast("请填写驳回原因");
                    return;
                }
                // Only the trimmed, non-empty reason is sent.
                messageModel.reject(msg);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // MymissionModel leaves the sticky mission on the bus.
        Mission mission = EventBus.getDefault().getStickyEvent(Mission.class);
        String processType = getArguments().getString("processType");
        model.getState().processType = processType;
        messageModel.getState().mission = mission;
        messageModel.getState().processType = processType;
        // Without a sticky mission, both the intention id and the taskId are sent as null.
        model.getState().intentionId = mission == null ? null : mission.intentionId;
        messageModel.getState().intentionId = model.getState().intentionId;
        HashMap<String, Object> params = new HashMap<>();
        params.put("parameterId", getArguments().getString("parameterId"));
        params.put("processType", processType);
        params.put("intentionId", model.getState().intentionId);
        model.requestData(params);
        // A copy, so adding taskId does not change the map already passed to the first model.
        HashMap<String, Object> formParams = new HashMap<>(params);
        formParams.put("taskId", mission == null ? null : mission.taskId);
        messageModel.requestData(formParams);
    }

    private void refreshData(String type) {
        switch (type) {
            case "query_complete":
                JSONObject res = model.getState().auditingInfo;
                // The application's own id when the answer has one; the trail and a rejection use it.
                model.getState().intentionId = res.optString("intentionId", model.getState().intentionId);
                messageModel.getState().intentionId = model.getState().intentionId;
                // Missing keys show as empty text, since optString falls back to an empty string.
                info.setText("当前节点：" + res.optString("currentNodeName") + "    状态：" + res.optString("status"));
                // The trail is requested only after the info arrives and the ids have been synced.
                model.getAuditMessage();
                break;
            case "auditing_msg":
                // A missing nodeInfos array parses as an empty list, which clears the trail.
                JSONArray array = model.getState().auditingMsg.optJSONArray("nodeInfos");
                List<NodeInfo> list = ToolGson.getGson().fromJson(array == null ? "[]" : array.toString(), new TypeToken<List<NodeInfo>>() {
                }.getType());
                nodes.removeAllViews();
                for (NodeInfo node : list) {
                    // Each row shows the node name, the auditor and the raw auditTime, then the
                    // process status on a new line, and the message after "：" when there is one.
                    addRow(nodes, node.auditNodeName + "  " + node.auditorName + "  " + node.auditTime + "\n" + node.processStatus
                            + (node.auditMessage == null || node.auditMessage.isEmpty() ? "" : "：" + node.auditMessage));
                }
                break;
        }
    }

    /**
     * One row per plain value of the submitted form, labelled as the join form labels its keys.
     */
    private void showForm(JSONObject data) {
        form.removeAllViews();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = data.opt(key);
            // Nested objects, arrays and JSON null are skipped; numbers and booleans print in
            // their string form.
            if (value instanceof JSONObject || value instanceof JSONArray || value == JSONObject.NULL) {
                continue;
            }
            // Keys that the join form map does not label appear under their raw name.
            String label = Config.getJoinMap().get(key);
            addRow(form, (label == null ? key : label) + "：" + value);
        }
    }

    private void addRow(LinearLayout parent, String text) {
        TextView row = new TextView(getContext());
        // setPadding takes pixels, so each row gets 8 px above and below.
        row.setPadding(0, 8, 0, 8);
        row.setText(text);
        parent.addView(row);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        model.destroy();
        // Both models are released, since each one was created in bindLayout.
        messageModel.destroy();
    }
}
