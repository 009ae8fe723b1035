/*
 * Backs a shop-joining score form: it loads the form from the server, overlays a locally saved
 * draft when one exists, and submits the answers with the attachment photo paths. It also saves
 * drafts to the local database, verifies the owner's phone, fetches audit nodes and withdraws the
 * application. All methods share `state.data` (a `JoinState`) plus the inherited
 * `state.attachmentInfos` and `state.photoInfos`. Every outcome goes to `onComlete` as a tag or
 * message and a success flag. `requestLocalData` must run first for drafts, since it sets
 * `fromLocal`, `isOver` and `groupId` before calling `queryData`. `getNodeInfo` and `cancel` read
 * `applyId` from the loaded `data`.
 */
package asuper.yt.cn.supermarket.fragment.model;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.data.DTO;
import asuper.yt.cn.supermarket.entity.ButtonInfos;
import asuper.yt.cn.supermarket.entity.MerchantJoinScoretableVO;
import asuper.yt.cn.supermarket.entity.NodeInfo;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import asuper.yt.cn.supermarket.tools.ToolStringToList;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinModel extends
		WithAttachmentModel<JoinModel.JoinState> {

	public JoinModel(Controller controller,
			WithAttachmentCallBack callBack) {
		super(controller, callBack);
		// Replaces the inherited state payload with a fresh `JoinState`, whose `buttonInfos` and
		// `data` start non-null so `queryData` can read them before anything is loaded.
		this.state.data = new JoinState();
	}
	
	/**
	 * Shows an error toast naming an attachment and the exact count required.
	 */
	private void  ToastEqual(String name,int size) {
		MApplication.getToast().showErrorToast(name+"数量必须等于"+size+"张");
	}
	private void  ToastNoEmpty(String name) {
		MApplication.getToast().showErrorToast("必须上传"+name);
	}

	@Override
	public void requestData(HashMap<String, Object> params) {

	}

	/**
	 * Sends id "0" when `buttonInfos.isButton()` is true and the button's parameter id otherwise;
	 * `shopId` is sent in both cases.
	 */
	public void queryData() {
		HashMap<String, Object> params = new HashMap<>();
		if (state.data.buttonInfos.isButton()) {
			params.put("id", "0");
			params.put("shopId", state.data.shopId);
		} else {
			params.put("id", state.data.buttonInfos.getParameterId());
			params.put("shopId", state.data.shopId);
		}
		ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + "app/ratingScale/queryRatingScaleObjByIdNew2.htm", params,
				new ModelJSONHandler() {
			@Override
			public boolean avaliable() {
				return controller != null
						&& controller.getContext() != null && state != null;
			}

			@Override
			public void success(JSONObject response) {
				if (response.optBoolean("success")) {
					JSONObject resultObject = response.optJSONObject("resultObject");
					if (resultObject != null) {
						// A local draft keeps its own answers; only `selectListData` and
						// `fileRule` are refreshed from the server.
						if (state.data.fromLocal) {
							try {
								state.data.data.put("selectListData", resultObject.optJSONObject("selectListData"));
								state.data.data.put("fileRule", resultObject.optJSONArray("fileRule"));
								// Server photo lists replace the draft's only when the draft has
								// no `isOver` and a `groupId` below 1, e.g. `groupId` 0 takes the
								// server's "qiye", "qita" and other lists, while `groupId` 2 keeps
								// the local ones.
								if(state.data.isOver==null && state.data.groupId<1){
									state.data.data.put("businessLicense", resultObject.optJSONArray("qiye"));
									state.data.data.put("otherPhoto", resultObject.optJSONArray("qita"));
									state.data.data.put("corporateIdentityCard", resultObject.optJSONArray("fcode"));
									state.data.data.put("rentContract", resultObject.optJSONArray("zulin"));
									state.data.data.put("accordanceShopPhoto", resultObject.optJSONArray("xingxpho"));
									state.data.data.put("monthlySalesCertificate", resultObject.optJSONArray("liushui"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// Without a draft, the server object replaces `data` wholesale.
							state.data.data = resultObject;
						}
					}
					// Runs even when `resultObject` is absent, using whatever `data` already
					// holds: the initial empty object or the draft.
					dealWithResultVO(state.data.data);
					onComlete("query_data", true);
				} else {
					onComlete(response.optString("errorMessage"), false);
				}
			}

			@Override
			public void failure(int statusCode, String rawJsonData,
					Throwable throwable) {
				onComlete(throwable.getMessage(), false);
			}

			@Override
			public void succError() {
				onComlete(null, false);
			}
		});
	}

	// 提交加盟信息（新增或修改）
	public void commitData(HashMap<String, Object> params) {
		for(int i = 0;i<state.attachmentInfos.size();i++){
			List<String> photoPaths = new ArrayList<String>();
			List<PhotoInfo> photoInfoList = state.photoInfos.get(state.attachmentInfos.get(i).key);
			for (PhotoInfo photoInfo : photoInfoList) {
				photoPaths.add(photoInfo.getPhotoPath());
			}
			params.put(state.attachmentInfos.get(i).key, ToolStringToList.ListToString(photoPaths));
		}
		// Posts to the update endpoint when `buttonInfos.isUpdate()` is true and to the add
		// endpoint otherwise.
		ToolHTTP.post(controller.getContext(),
				Config.CLIENT_URL + (state.data.buttonInfos.isUpdate() ? "app/ratingScale/updateRatingScaleNew.htm" : "app/ratingScale/addRatingScaleNew.htm"),
				params, new ModelJSONHandler() {
			@Override
			public boolean avaliable() {
				return controller != null
						&& controller.getContext() != null && state != null;
			}

			@Override
			public void success(JSONObject response) {
				// Each outcome of the commit closes the loading dialog if one is showing.
				if (ToolAlert.isLoading()) {
					ToolAlert.closeLoading();
				}
				if (response.optBoolean("success")) {
					MApplication.getToast().showSuccessToast("提交成功");
					// 提交成功后删除本地数据
					if (state.data.data != null) {
						MerchantJoinScoretableVO joinVO = new MerchantJoinScoretableVO();
						joinVO.setShopId(state.data.shopId);
						ToolDbOperation.deleteSync(joinVO,
								MerchantJoinScoretableVO.class);
					}
					state.data.saveForError = false;
					onComlete("commit_success", true);
				} else {
					MApplication.getToast().showErrorToast(
							response.optString("errorMessage"));
					state.data.saveForError = true;
				}
			}

			@Override
			public void failure(int statusCode, String rawJsonData,
					Throwable throwable) {
				if (ToolAlert.isLoading()) {
					ToolAlert.closeLoading();
				}
				// `saveForError` is set on every failure path and cleared only on success.
				state.data.saveForError = true;
				onComlete(throwable.getMessage(), false);
			}

			@Override
			public void succError() {
				if (ToolAlert.isLoading()) {
					ToolAlert.closeLoading();
				}
				state.data.saveForError = true;
				onComlete(null, false);
			}
		});
	}

	/**
	 * Uses a plain response handler with no availability check; all outcomes report success
	 * `true`, so callers tell them apart by the tag "verify_phone" or "verify_phone_fail".
	 */
	public void verifyPhoneForLocal(String phone, String code, String shopId) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("verificationCode", code);
		params.put("shopOwnerPhonenumber", phone);
		params.put("shopId", shopId);
		params.put("businessType", "validatePhone");
		ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_CHECK_PHONE, params,
				new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (response.optBoolean("success")) {
					onComlete("verify_phone", true);
				} else {
					onComlete("verify_phone_fail", true);
				}
			}

			// The three `onFailure` overloads cover JSON-object, JSON-array and plain-text error
			// bodies, so any failure yields "verify_phone_fail".
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				onComlete("verify_phone_fail", true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				onComlete("verify_phone_fail", true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				onComlete("verify_phone_fail", true);
			}

		});
	}

	public void getNodeInfo() {
		HashMap<String, Object> params = new HashMap<>();
		// `applyId` comes from the loaded form data and is null when absent; `intentionId` is the
		// shop id.
		params.put("applyId", state.data.data.optString("applyId", null));
		params.put("intentionId", state.data.shopId);
		ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_GET_AUDIT_MESSAGE,
				params, new ModelJSONHandler() {

			@Override
			public void success(JSONObject response) {
				if (response.optBoolean("success")) {
					// `optString` yields "" when `resultObject` is missing, and Gson returns null
					// for empty input, so the previous `nodeInfos` are kept in that case.
					String res = response.optString("resultObject");
					List<NodeInfo> infos = ToolGson.getGson().fromJson(res,
							new TypeToken<List<NodeInfo>>() {
					}.getType());
					if (infos != null) {
						state.data.nodeInfos = infos;
					}
					// Only success is reported; a false `success` flag, `failure` and `succError`
					// all finish silently.
					onComlete("get_node_info_success", true);
				}
			}

			@Override
			public void failure(int statusCode, String rawJsonData,
					Throwable throwable) {

			}

			@Override
			public boolean avaliable() {
				return controller != null && controller.getContext() != null
						&& state != null;
			}

			@Override
			public void succError() {
			}
		});
	}

	/**
	 * Withdraws the application with the same `applyId`/`intentionId` pair as `getNodeInfo`; every
	 * failure path reports the same withdrawal-failed message.
	 */
	public void cancel() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("applyId", state.data.data.optString("applyId", null));
		params.put("intentionId", state.data.shopId);
		ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_JOIN_CANCEL, params,
				new ModelJSONHandler() {

			@Override
			public void success(JSONObject response) {
				if (response.optBoolean("success")) {
					onComlete("cancel_success", true);
				} else {
					onComlete("撤回失败", false);
				}
			}

			@Override
			public void failure(int statusCode, String rawJsonData,
					Throwable throwable) {
				onComlete("撤回失败", false);
			}

			@Override
			public boolean avaliable() {
				return controller != null && controller.getContext() != null
						&& state != null;
			}

			@Override
			public void succError() {
				onComlete("撤回失败", false);
			}
		});
	}

	/**
	 * Looks for a draft only in update mode, keyed by `shopId` as a string; in every case it ends
	 * by calling `queryData`.
	 */
	public void requestLocalData() {
		if (state.data.isUpdate) {
			MerchantJoinScoretableVO joinVO = null;
			try {
				joinVO = ToolDbOperation.getJoinDao().queryForId("" + state.data.shopId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (joinVO != null) {
				try {
					// `saveLocal` stores the whole form, with photo lists, as JSON in
					// `selectListDataJson`, so that field is parsed first.
					state.data.data = new JSONObject(joinVO.getSelectListDataJson());
					// A stored JSON without a non-negative `shopId` (`optInt` returns -1 when it
					// is missing) is treated as not a full form, and the VO itself is serialized
					// instead.
					if (state.data.data.optInt("shopId", -1) < 0) {
						state.data.data = new JSONObject(ToolGson.get().toJson(joinVO));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (state.data.data != null) {
					// These three fields steer `queryData`: `fromLocal` keeps the draft, and
					// `isOver`/`groupId` decide whether server photo lists overwrite it.
					state.data.fromLocal = true;
					state.data.isOver = state.data.data.optString("isOver", null);
					state.data.groupId = state.data.data.optInt("groupId");
				}
			}
		}
		queryData();
	}

	/**
	 * Per-screen form state; `data` holds the whole form as JSON and is what both `saveLocal` and
	 * `commitData`'s callers build on.
	 */
	public class JoinState {
		public String isNew;
		public int shopId;
		public String inentionId;
		public String applyId;
		public boolean isUpdate = false;
		public int groupId;
		public boolean fromLocal = false;
		public String isOver;
		public String isBottom = "0";
		public boolean saveForError = false;
		public JSONObject data = new JSONObject();
		public List<NodeInfo> nodeInfos;
		public ButtonInfos buttonInfos = new ButtonInfos();

		/**
		 * Drops the form data and button info; methods that read `data` or `buttonInfos` must not
		 * be called afterwards.
		 */
		public void destroy() {
			this.data = null;
			this.buttonInfos = null;
		}

	}

	/**
	 * Hands the loaded JSON to the inherited `dealWithJSONResult`.
	 */
	private void dealWithResultVO(JSONObject jsonObject) {
		dealWithJSONResult(jsonObject);
	}

	private void dealWithLocalVO(MerchantJoinScoretableVO joinVO) {
		dealWithResult(joinVO);
	}

	/**
	 * Starts from the current form JSON deserialized into a VO, so fields not set below keep their
	 * server or draft values, then overwrites them from the form's keys.
	 */
	public void saveLocal(DTO<String, String> form, String attachmentState) {

		MerchantJoinScoretableVO joinVO = ToolGson.get().fromJson(state.data.data.toString(),
				MerchantJoinScoretableVO.class);
		joinVO.setShopId(state.data.shopId);
		joinVO.setShopCityGrade(form.get("cityXing"));
		joinVO.setShopName(form.get("shopName"));
		joinVO.setShopAddress(form.get("addres"));
		joinVO.setShopLegalperson(form.get("fname"));
		joinVO.setShopOwnerPhonenumber(form.get("phone"));
		joinVO.shopLegalIdcard = form.get("shopLegalIdcard");
		joinVO.relationShip = form.get("relationShip");
		joinVO.shopRealMan = form.get("shopRealMan");
		joinVO.shopRealManIdCard = form.get("shopRealManIdCard");
		joinVO.shopRealManPhone = form.get("shopRealManPhone");
		// `parseBoolean` gives true only for "true" in any case; anything else, including null,
		// gives false.
		joinVO.setShopIsChainshop(Boolean.parseBoolean(form.get("lians")));
		joinVO.setNewOpen(Boolean.parseBoolean(form.get("newk")));
		joinVO.setShopFloatingRatio(form.get("make"));
		// Numeric text is parsed through `BigDecimal` and truncated, e.g. "35.7" becomes 35; null
		// or empty text leaves the previous value.
		if (form.get("age") != null && !form.get("age").isEmpty())
			joinVO.setShopownerAge(new BigDecimal(form.get("age"))
			.intValue());
		joinVO.setShopAppearance(form.get("xingx"));
		joinVO.setShopDesc(form.get("describe"));
		joinVO.setShopServicingtime(form.get("year"));
		joinVO.setShopAcreage(form.get("area"));
		joinVO.setShopRent(form.get("rent"));
		joinVO.setShopSales(form.get("sale"));
		joinVO.setShoType(form.get("shopType"));
		joinVO.setShopTakeawayPlatform(form.get("takeOut"));
		joinVO.setShopCashierEquipment(form.get("getmoney"));
		joinVO.setShopSupplier(form.get("shopping"));
		joinVO.setShopAllowanceMode(form.get("subsidy"));
		joinVO.shopMonthRent = form.get("shopMonthRent");
		if (form.get("shopChainCount") != null && !form.get("shopChainCount").isEmpty())
			joinVO.setShopChainCount(new BigDecimal(form.get("shopChainCount")
				).intValue());
		joinVO.setShopSweepPayment(form.get("saoPay")); // 扫码
		joinVO.setShopOnlineShopping(form.get("onlineShopping")); // 线上
		joinVO.setShopLighting(form.get("lamplight")); // 霓虹灯
		joinVO.setShopPromotionFrequency(form.get("sales"));
		joinVO.setShopOwnerAgeRange(form.get("bossAge"));
		joinVO.businessLicenseNumber = form.get("businessLicenseNumber");
		joinVO.setShopValueaddedServices(form.get("appreciation"));
		joinVO.setShopServiceAttitude(form.get("manner"));
		joinVO.setShopDoorheadMaterial(form.get("shopDoorheadMaterial"));
		joinVO.setShopDoorLength(form.get("shopDoorLength"));
		joinVO.attachmentState = attachmentState;
		joinVO.businessLicenseName = form.get("businessLicenseName");
		joinVO.setShopDoorWidth(form.get("shopDoorWidth"));
		// Tags the draft with the current user id from application data.
		joinVO.setUser_id(MApplication.gainData("userId").toString());
		joinVO.setSelectListDataJson(new Gson().toJson(joinVO
				.getSelectListData()));
		joinVO.isOver = state.data.isOver;
		joinVO.groupId = state.data.groupId;

		try {
			JSONObject jsonObject = new JSONObject(ToolGson.get().toJson(joinVO));
			// Each attachment's photo list is stored as a JSON string under its key, so a reloaded
			// draft carries its photos.
			for (int i = 0; i < state.attachmentInfos.size(); i++) {
				jsonObject.put(state.attachmentInfos.get(i).key,
						ToolGson.get().toJson(state.photoInfos.get(state.attachmentInfos.get(i).key)));
			}
			// This full JSON is what `requestLocalData` parses back; it contains `shopId`, which
			// passes that method's check.
			joinVO.setSelectListDataJson(jsonObject.toString());
			ToolDbOperation.getJoinDao().createOrUpdate(joinVO);
			MApplication.getToast().showSuccessToast("保存成功");
			onComlete("save_local_success", true);
		} catch (Exception e) {
			e.printStackTrace();
			onComlete("保存失败：" + e.getMessage(), false);
		}
	}
}
