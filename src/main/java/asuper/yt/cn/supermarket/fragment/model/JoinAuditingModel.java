/*
 * Fetches the audit information for an intention, and separately the audit process message, and
 * stores each as a raw JSON object in the state. requestData skips the network call once
 * getDataSuccess is set, so the information is loaded at most once per model; getAuditMessage has
 * no such guard. Success is reported through onComlete with "query_complete" or "auditing_msg".
 * Failure is reported with the server's errMsg, a fixed message or null.
 */
package asuper.yt.cn.supermarket.fragment.model;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import java.util.HashMap;

import org.json.JSONObject;

public class JoinAuditingModel extends ModelImpl<JoinAuditingModel.JoinAuditingState> {

	public class JoinAuditingState {
		/**
		 * 是否已经获取到数据
		 */
		public boolean getDataSuccess = false;

		/**
		 * 审批信息
		 */
		public JSONObject auditingInfo;

		/**
		 * 审批流程消息
		 */
		public JSONObject auditingMsg;

		public String intentionId;

		public String taskDefId;

		/**
		 * 能否审核
		 */
		public boolean canAuditing;

		/**
		 * 审核类型
		 */
		public String processType;

		/**
		 * 数据模型
		 */
		public WithAttachmentModel.WithAttacnmentState state;
	}

	public JoinAuditingModel(Controller controller, DataRequestCallback callback) {
		super(controller, callback);

		state = new JoinAuditingState();
	}

	@Override
	public void requestData(HashMap<String, Object> params) {
		// Because getDataSuccess turns true only after a non-null resultObject is stored, a failed
		// attempt can be retried by calling again. When the flag is already set, no request is
		// made and no callback fires.
		if (!state.getDataSuccess)
			ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_GET_AUDITING_INFO, params,
					new ModelJSONHandler() {

						@Override
						public boolean avaliable() {
							return controller != null && controller.getContext() != null && state != null;
						}

						@Override
						public void success(JSONObject response) {

							if (response == null) {
								onComlete("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u9519\u8bef", false);
								return;
							}

							if (!response.optBoolean("success")) {
								onComlete(response.optString("errMsg"), false);
								return;
							}

							JSONObject res = response.optJSONObject("resultObject");
							if (res == null) {
								onComlete("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u9519\u8bef", false);
								return;
							}

							// The flag is set before onComlete, so a callback that calls
							// requestData again returns without a second request.
							state.auditingInfo = res;
							state.getDataSuccess = true;
							onComlete("query_complete", true);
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

	/**
	 * 获得审核消息
	 */
	public void getAuditMessage() {
		// intentionId and processType are read from the state, and this class never assigns them,
		// so the caller must set both before calling.
		HashMap<String, Object> params = new HashMap<>();
		params.put("intentionId", state.intentionId);
		params.put("processType", state.processType);

		ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_GET_AUDITING_MESSAGE, params,
				new ModelJSONHandler() {

					@Override
					public boolean avaliable() {
						return controller != null && controller.getContext() != null && state != null;
					}

					@Override
					public void success(JSONObject response) {

						if (response == null) {
							onComlete("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u9519\u8bef", false);
							return;
						}

						if (!response.optBoolean("success")) {
							onComlete(response.optString("errMsg"), false);
							return;
						}

						JSONObject res = response.optJSONObject("resultObject");
						if (res == null) {
							onComlete("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u9519\u8bef", false);
							return;
						}

						// Each successful reply replaces the previous message, and getDataSuccess
						// is left untouched.
						state.auditingMsg = res;
						onComlete("auditing_msg", true);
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
