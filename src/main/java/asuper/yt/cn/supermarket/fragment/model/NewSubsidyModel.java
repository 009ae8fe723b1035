/*
 * Loads, edits, submits, withdraws and locally saves a rent subsidy application for one shop,
 * keeping all working data in the inherited state and its NewSubsidyState. Data comes in either
 * from the server through requestData or from the local subsidy table through requestLocalData,
 * and both feed dealWithResultSubsidy, which fills the subsidy VO, attachment rules and photo
 * lists. That parsed server response is kept in result4save so saveLocal can write an edited copy
 * of it back to the database, and a later requestLocalData replays it. commitData, cancel and
 * getNodeInfo read the loaded subsidyVO and shopCode, so a load must finish first. Each network
 * and database outcome is reported through onComlete with a tag or message and a success flag.
 */
package asuper.yt.cn.supermarket.fragment.model;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.data.DTO;
import asuper.yt.cn.supermarket.entity.ButtonInfos;
import asuper.yt.cn.supermarket.entity.NewSubsidyVO;
import asuper.yt.cn.supermarket.entity.NodeInfo;
import asuper.yt.cn.supermarket.entity.SubsidyLocalVO;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import asuper.yt.cn.supermarket.tools.ToolStringToList;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attachment-aware model whose state data is a NewSubsidyState; the attachmentInfos, photoInfos
 * and photoLimiters maps used here come from the WithAttachmentModel state.
 */
public class NewSubsidyModel extends WithAttachmentModel<NewSubsidyModel.NewSubsidyState> {


    /**
     * Mutable per-screen data shared by every request method; callers set shopId, isOver and
     * groupId before loading or saving.
     */
    public class NewSubsidyState {
        public String inentionId;
        public List<NodeInfo> nodeInfos;
        public ButtonInfos buttonInfos = new ButtonInfos();
        public SubsidyLocalVO localVO;
        public boolean isUpdate = false;
        public NewSubsidyVO subsidyVO = new NewSubsidyVO();
        /**
         * Set to true once the data came from the local database; while true,
         * dealWithResultSubsidy leaves attachment rules and photos untouched and does not signal
         * query completion.
         */
        public boolean fromLocal = false;
        public String applyId;
        public int groupId;
        public String isOver;
        /**
         * Local database key: requestLocalData looks up "" + shopId, and saveLocal and commitData
         * store the same string as intentionId, so shopId 42 reads and writes record "42".
         */
        public int shopId;
        /**
         * Taken from the server DTO's storeCode; cancel sends it as the intentionId parameter.
         */
        public String shopCode;
    }

    public NewSubsidyModel(Controller controller, WithAttachmentCallBack withAttachmentCallBack) {
        super(controller, withAttachmentCallBack);
        // The state object must exist before any request method runs, since all of them write into
        // state.data.
        state.data = new NewSubsidyState();
    }

    @Override
    public void requestData(HashMap<String, Object> params) {
        // The current user id is added to whatever query parameters the caller supplied.
        params.put("uploadPeople", MApplication.gainData("userId"));
        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_GET_SUBSDIY, params, new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                // Callbacks run only while the controller, its context and the state are still
                // present.
                return controller != null && controller.getContext() != null && state != null;
            }

            @Override
            public void success(JSONObject response) {
                // A reply with success false is turned into a failed completion carrying the
                // server's errorMessage.
                if (response.optBoolean("success")) {
                    dealWithResultSubsidy(response);
                } else {
                    onComlete(response.optString("errorMessage"), false);
                }
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable error) {
                // Transport failures report the throwable's message as the failure text.
                onComlete(error.getMessage(), false);
            }

            @Override
            public void succError() {
                onComlete(null, false);
            }
        });
    }

    /**
     * Parses a server-shaped reply (or one rebuilt from a saved dataJson) into state: the subsidy
     * VO comes from subsidySubjectWebDTO.dataJson plus its audit fields, attachment rules from
     * fileResultInfos, and photo lists from imgs. Attachments and the completion callback are
     * handled only when fromLocal is false.
     */
    public void dealWithResultSubsidy(Object response) {
        JSONObject result = ((JSONObject) response).optJSONObject("resultObject");
        // The whole reply is kept so saveLocal can later write an edited copy of exactly this
        // structure to the database.
        this.result4save = (JSONObject) response;
        if (result != null) {
            JSONObject subsidyWebDto = result.optJSONObject("subsidySubjectWebDTO");
            if (subsidyWebDto != null) {
                // optString returns an empty string when storeCode is absent, so shopCode is never
                // left null by this step.
                state.data.shopCode = subsidyWebDto.optString("storeCode");

                // A DTO without dataJson gives an empty subsidy, which the audit fields then fill.
                String dataJson = subsidyWebDto.optString("dataJson", "{}");
                if (dataJson != null) {
                    Gson gson = new Gson();
                    // Gson builds a new VO, replacing any earlier one entirely; fields not in
                    // dataJson take their defaults.
                    NewSubsidyVO subsidyVO = gson.fromJson(dataJson, NewSubsidyVO.class);
                    getState().data.subsidyVO = subsidyVO;
                    // Audit values live beside dataJson in the DTO, so they are copied onto the VO
                    // after parsing; missing ones become empty strings and auditTime 0.
                    this.state.data.subsidyVO.auditMessage = subsidyWebDto.optString("auditMessage");
                    this.state.data.subsidyVO.auditNodeName = subsidyWebDto.optString("auditNodeName");
                    this.state.data.subsidyVO.auditStatus = subsidyWebDto.optString("auditStatus");
                    this.state.data.subsidyVO.isSendFrozen = subsidyWebDto.optString("isSendFrozen");
                    this.state.data.subsidyVO.auditTime = subsidyWebDto.optLong("auditTime");
                    this.state.data.subsidyVO.auditNodeIndex = subsidyWebDto.optString("auditNodeIndex");
                }
            }
        }

        // When data came from the database the attachment state was already rebuilt by
        // dealWithResult, so this block is skipped.
        if (!state.data.fromLocal) {

            // Without a resultObject there are no rules or images to restore, but completion is
            // still signalled below.
            JSONArray jsonArray = result != null ? result.optJSONArray("fileResultInfos") : null;
            if (jsonArray != null) {
                List<AttachmentInfo> attachmentInfos = ToolGson.getGson().fromJson(jsonArray.toString(), new TypeToken<List<AttachmentInfo>>() {
                }.getType());
                this.state.attachmentInfos = attachmentInfos;
                // One AttachmentRuler per rule key; a repeated key keeps only the rule for its
                // last occurrence.
                for (int i = 0; i < state.attachmentInfos.size(); i++) {
                    AttachmentInfo attachmentInfo = state.attachmentInfos.get(i);
                    state.photoLimiters.put(attachmentInfo.key, new AttachmentRuler(attachmentInfo));
                }


                // imgs maps an attachment key to a string of photo paths, either in the
                // ToolStringToList form or as a JSON array of PhotoInfo.
                JSONObject imgJson = result.optJSONObject("imgs");

                if (imgJson != null) {
                    Iterator<String> iterator = imgJson.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String imgs = imgJson.optString(key);
                        if (imgs == null) {
                            continue;
                        }

                        ArrayList<PhotoInfo> photoInfos = new ArrayList<>();
                        // Paths stored in ToolStringToList form instead of JSON
                        if (imgs.startsWith("L")) {
                            for (Object o : ToolStringToList.StringToList(imgs)) {
                                if (o != null) {
                                    PhotoInfo photoInfo = new PhotoInfo();
                                    // Every photo restored from a path string gets the same id of
                                    // 1; only the path is carried over.
                                    photoInfo.setPhotoId(1);
                                    photoInfo.setPhotoPath(o.toString());
                                    photoInfos.add(photoInfo);
                                }
                            }
                        } else {
                            try {
                                // Any parse error yields an empty list for that key rather than
                                // aborting the whole load.
                                photoInfos = ToolGson.getGson().fromJson(imgs, new TypeToken<ArrayList<PhotoInfo>>() {
                                }.getType());
                            } catch (Exception e) {
                                photoInfos = new ArrayList<>();
                            }
                        }

                        // Every rule key gets an empty list if it has none yet, and the key equal
                        // to the current imgs key gets the parsed photos; imgs keys matching no
                        // rule are dropped.
                        for (int i = 0; i < state.attachmentInfos.size(); i++) {
                            AttachmentInfo attachmentInfo = state.attachmentInfos.get(i);

                            if (state.photoInfos.get(state.attachmentInfos.get(i).key) == null) {
                                state.photoInfos.put(attachmentInfo.key, new ArrayList<PhotoInfo>());
                            }

                            if (attachmentInfo.key != null && attachmentInfo.key.equals(key)) {
                                this.state.photoInfos.put(attachmentInfo.key, photoInfos);
                            }
                        }
                    }

                } else {
                    // With no imgs at all, each rule key starts with a fresh empty photo list so
                    // later code can read every key.
                    state.photoInfos = new HashMap<>();
                    for (int i = 0; i < state.attachmentInfos.size(); i++) {
                        ArrayList<PhotoInfo> photoInfos = new ArrayList<>();
                        AttachmentInfo attachmentInfo = state.attachmentInfos.get(i);

                        state.photoInfos.put(attachmentInfo.key, photoInfos);
                    }
                }
            }
            // Signalled after any server reply whenever fromLocal is false, even if resultObject
            // or its DTO was missing.
            onComlete("query_complete", true);
        }
    }

    /**
     * Fetches the audit node history for the loaded applyId and intentionId; subsidyVO must
     * already be loaded.
     */
    public void getNodeInfo() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("applyId", this.state.data.subsidyVO.applyId);
        map.put("intentionId", this.state.data.subsidyVO.intentionId);
        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_GET_AUDIT_MESSAGE, map, new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                return controller != null && controller.getContext() != null && state != null;
            }

            @Override
            public void success(JSONObject response) {

                if (response.optBoolean("success")) {
                    String res = response.optString("resultObject");
                    List<NodeInfo> nodeInfos = ToolGson.getGson().fromJson(res, new TypeToken<List<NodeInfo>>() {
                    }.getType());
                    // A null parse leaves the previous nodeInfos in place while still reporting
                    // success.
                    if (nodeInfos != null) {
                        state.data.nodeInfos = nodeInfos;
                    }
                    onComlete("get_node_info_success", true);
                }
            }

            // Neither a transport failure nor succError reports anything for this request.
            @Override
            public void failure(int statusCode, String responseBody, Throwable error) {

            }

            @Override
            public void succError() {

            }
        });
    }

    /**
     * Withdraws the loaded application on the server, identified by the VO's applyId and the
     * stored shopCode.
     */
    public void cancel() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("applyId", state.data.subsidyVO.applyId);
        params.put("intentionId", state.data.shopCode);

        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_SUBSIDY_CANCEL, params, new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                return controller != null && controller.getContext() != null && state != null;
            }

            @Override
            public void success(JSONObject response) {
                if (response.optBoolean("success")) {
                    onComlete("cancel_success", true);

                } else {
                    // Every failed outcome of the withdrawal reports the same fixed failure
                    // message.
                    onComlete("撤回失败", false);
                }
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable error) {
                onComlete("撤回失败", false);
            }

            @Override
            public void succError() {
                onComlete("撤回失败", false);
            }
        });
    }

    /**
     * Submits the form with each attachment key's photo paths added, then removes the local draft.
     * isOver is sent as attachmentState.
     */
    public void commitData(HashMap<String, Object> params, String isOver) {
        params.put("attachmentState", isOver);

        for (int i = 0; i < state.attachmentInfos.size(); i++) {
            List<String> photos = new ArrayList<>();
            // Each rule key must already have a photo list, which dealWithResultSubsidy or
            // dealWithResult guarantees after a load.
            for (PhotoInfo photoInfo : state.photoInfos.get(state.attachmentInfos.get(i).key)) {
                photos.add(photoInfo.getPhotoPath());
            }
            // Paths are joined with ToolStringToList.ListToString, the same form
            // dealWithResultSubsidy reads back through its "L" branch.
            params.put(state.attachmentInfos.get(i).key, ToolStringToList.ListToString(photos));
        }
        // buttonInfos.isUpdate() picks the update endpoint over the add endpoint.
        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + (this.state.data.buttonInfos.isUpdate() ? Config.URL_UPDATE_SUBSDIY : Config.URL_ADD_SUBSDIY), params, new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                return controller != null && controller.getContext() != null && state != null;
            }

            @Override
            public void success(JSONObject response) {
                // A loading dialog, if shown, is closed before any result handling.
                if (ToolAlert.isLoading()) {
                    ToolAlert.closeLoading();
                }
                if (response.optBoolean("success")) {
                    MApplication.getToast().showSuccessToast("提交成功");

                    // A SubsidyLocalVO carrying the submitted values is built and deleted
                    // synchronously, with intentionId set the same way saveLocal sets it.
                    if (state.data.subsidyVO != null) {
                        final SubsidyLocalVO subsidyLocalVO = new SubsidyLocalVO();
                        subsidyLocalVO.shopName = state.data.subsidyVO.shopName;
                        subsidyLocalVO.xcCode = state.data.subsidyVO.xcCode;
                        subsidyLocalVO.shopAssigner = state.data.subsidyVO.shopAssigner;
                        subsidyLocalVO.xcFinalName = state.data.subsidyVO.xcFinalName;
                        subsidyLocalVO.rentAmount = state.data.subsidyVO.rentAmount;
                        subsidyLocalVO.realName = state.data.subsidyVO.realName;
                        subsidyLocalVO.auditMessage = state.data.subsidyVO.auditMessage;
                        subsidyLocalVO.auditNodeName = state.data.subsidyVO.auditNodeName;
                        subsidyLocalVO.auditStatus = state.data.subsidyVO.auditStatus;
                        subsidyLocalVO.shopAddress = state.data.subsidyVO.shopAddress;
                        subsidyLocalVO.shopPhoneNumber = state.data.subsidyVO.shopPhoneNumber;
                        subsidyLocalVO.storeCode = state.data.shopCode;
                        // "" + shopId matches the string saveLocal stores and requestLocalData
                        // queries.
                        subsidyLocalVO.intentionId = "" + state.data.shopId;
                        subsidyLocalVO.auditTime = state.data.subsidyVO.auditTime;
                        subsidyLocalVO.joinTime = state.data.subsidyVO.accpetTime;
                        subsidyLocalVO.isSendFrozen = state.data.subsidyVO.isSendFrozen;
                        subsidyLocalVO.user_id = MApplication.gainData("userId");
                        subsidyLocalVO.fileRuleJson = ToolGson.get().toJson(state.attachmentInfos);
                        ToolDbOperation.deleteSync(subsidyLocalVO, SubsidyLocalVO.class);
                    }

                    // A record loaded from the database is also deleted; completion then waits for
                    // the asynchronous delete and is reported whatever its result.
                    if (state.data.localVO != null) {
                        ToolDbOperation.deleteAsync(state.data.localVO, SubsidyLocalVO.class, new ToolDbOperation.CommonDBOpreationCallBack() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                onComlete("commit_success", true);
                            }
                        });
                    } else {
                        onComlete("commit_success", true);
                    }


                } else {
                    // A rejected submit only shows the server message as a toast; onComlete is not
                    // called.
                    MApplication.getToast().showErrorToast(response.optString("errorMessage"));
                }
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable error) {
                onComlete(error.getMessage(), false);
            }

            // succError produces no callback for a submit.
            @Override
            public void succError() {

            }
        });
    }

    /**
     * Loads the draft saved for shopId. Records without dataJson are mapped field by field and
     * passed to dealWithResult; records with dataJson are replayed through dealWithResultSubsidy
     * as if from the server.
     */
    public void requestLocalData() {

        try {
            // A missing record leaves state unchanged and reports nothing.
            SubsidyLocalVO subsidyLocalVO = ToolDbOperation.getSubsidyDao().queryForId("" + state.data.shopId);

            if (subsidyLocalVO != null) {
                state.data.subsidyVO = new NewSubsidyVO();

                // A null dataJson marks a record stored field by field, with attachment rules kept
                // in fileRuleJson.
                if (subsidyLocalVO.dataJson == null) {
                    state.data.subsidyVO.shopName = subsidyLocalVO.shopName;
                    state.data.subsidyVO.xcCode = subsidyLocalVO.xcCode;
                    state.data.subsidyVO.shopAssigner = subsidyLocalVO.shopAssigner;
                    state.data.subsidyVO.xcFinalName = subsidyLocalVO.xcFinalName;
                    state.data.subsidyVO.rentAmount = subsidyLocalVO.rentAmount;
                    state.data.subsidyVO.attachmentState = subsidyLocalVO.attachmentState;
                    state.data.subsidyVO.accpetTime = subsidyLocalVO.joinTime;
                    state.data.subsidyVO.auditMessage = subsidyLocalVO.auditMessage;
                    state.data.subsidyVO.auditNodeName = subsidyLocalVO.auditNodeName;
                    state.data.subsidyVO.auditStatus = subsidyLocalVO.auditStatus;
                    state.data.subsidyVO.realName = subsidyLocalVO.realName;
                    state.data.subsidyVO.shopAddress = subsidyLocalVO.shopAddress;
                    state.data.subsidyVO.shopPhoneNumber = subsidyLocalVO.shopPhoneNumber;
                    state.data.subsidyVO.intentionId = subsidyLocalVO.intentionId;
                    state.data.subsidyVO.auditTime = subsidyLocalVO.auditTime;

                    state.data.shopCode = subsidyLocalVO.storeCode;

                    state.data.isOver = subsidyLocalVO.isOver;
                    state.data.groupId = subsidyLocalVO.groupId;
                    state.data.subsidyVO.isSendFrozen = subsidyLocalVO.isSendFrozen;

                    // fileRule must be parsed before dealWithResult, which receives the whole
                    // record.
                    subsidyLocalVO.fileRule = ToolGson.getGson().fromJson(subsidyLocalVO.fileRuleJson, new TypeToken<List<AttachmentInfo>>() {
                    }.getType());
                    dealWithResult(subsidyLocalVO);
                    // fromLocal is set only after dealWithResult, and completion is then signalled
                    // here since this branch never reaches dealWithResultSubsidy.
                    state.data.localVO = subsidyLocalVO;
                    state.data.fromLocal = true;
                    onComlete("query_complete", true);

                } else {

                    // The saved full reply is replayed; fromLocal is still its earlier value
                    // during the call, so on a first load the attachments and photos are rebuilt
                    // there.
                    dealWithResultSubsidy(new JSONObject(subsidyLocalVO.dataJson));
                    state.data.fromLocal = true;

                }
            }
        } catch (SQLException e) {
            // A database or JSON error clears fromLocal and sends no completion.
            e.printStackTrace();
            state.data.fromLocal = false;
        } catch (JSONException e) {
            e.printStackTrace();
            state.data.fromLocal = false;
        }
    }

    /**
     * Last reply handled by dealWithResultSubsidy; saveLocal edits it in place and stores its
     * text.
     */
    private JSONObject result4save;

    /**
     * Saves the current edits as a local draft by patching the kept reply and storing it whole as
     * dataJson. Nothing happens before a reply has been kept.
     */
    public void saveLocal(DTO<String, String> form, String attachmentState, String joinTime) {

        if (result4save != null) {
            JSONObject resultObject = result4save.optJSONObject("resultObject");

            if (resultObject == null) {
                onComlete("保存失败", false);
            } else {
                // attachmentState and joinTime are written into the VO first so they are included
                // in the serialized dataJson.
                state.data.subsidyVO.attachmentState = attachmentState;
                state.data.subsidyVO.accpetTime = joinTime;
                JSONObject subsidyWebDto = resultObject.optJSONObject("subsidySubjectWebDTO");
                if (subsidyWebDto != null) {
                    try {
                        // Replacing dataJson inside result4save means a later replay through
                        // dealWithResultSubsidy restores the edited VO instead of the server copy.
                        subsidyWebDto.put("dataJson", ToolGson.get().toJson(state.data.subsidyVO));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onComlete("保存失败：" + e.getMessage(), false);
                        return;
                    }
                }

                if (state.attachmentInfos != null) {
                    HashMap<String, String> imgs = new HashMap<>();
                    for (int i = 0; i < state.attachmentInfos.size(); i++) {
                        // Photos are stored as JSON arrays, so on reload they take the Gson
                        // branch, not the "L" branch.
                        imgs.put(state.attachmentInfos.get(i).key, ToolGson.get().toJson(state.photoInfos.get(state.attachmentInfos.get(i).key)));

                    }
                    try {
                        resultObject.put("imgs", new JSONObject(imgs));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onComlete("无法保存图片", false);
                    }
                }

                SubsidyLocalVO localVo = new SubsidyLocalVO();

                localVo.user_id = MApplication.gainData("userId");
                // resultObject is a child of result4save, so this text already contains the
                // patched dataJson and imgs.
                localVo.dataJson = result4save.toString();
                localVo.isOver = state.data.isOver;
                localVo.groupId = state.data.groupId;
                localVo.intentionId = "" + state.data.shopId;
                localVo.shopAssigner = state.data.subsidyVO.shopAssigner;
                localVo.shopName = state.data.subsidyVO.shopName;
                localVo.shopAddress = state.data.subsidyVO.shopAddress;
                localVo.shopPhoneNumber = state.data.subsidyVO.shopPhoneNumber;
                localVo.auditTime = state.data.subsidyVO.auditTime;
                try {
                    // createOrUpdate writes over any draft already stored for the same record.
                    ToolDbOperation.getSubsidyDao().createOrUpdate(localVo);

                    MApplication.getToast().showSuccessToast("保存成功");
                    onComlete("save_local_success", true);

                } catch (SQLException e) {
                    e.printStackTrace();
                    onComlete("保存失败：" + e.getMessage(), false);
                }
            }
        }

    }
}
