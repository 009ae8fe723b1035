/*
 * Loads one contract approval record and acts on it. getRestClient fetches the detail and either
 * takes it as the contract or merges selected fields into the loaded one. getNodeInfo fetches the
 * approval nodes, and cancel withdraws the application. getNodeInfo and cancel read auditId and
 * the intention id from state.data.ract, so they need getRestClient to have loaded a contract
 * first. requestData is empty, so loading starts only through getRestClient, and each call reports
 * back through onComlete with its own tag string.
 */
package asuper.yt.cn.supermarket.fragment.model;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.entity.AppendixOne;
import asuper.yt.cn.supermarket.entity.ButtonInfos;
import asuper.yt.cn.supermarket.entity.Contract;
import asuper.yt.cn.supermarket.entity.NodeInfo;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContractModel extends WithAttachmentModel<ContractModel.ContractState> {

    /**
     * Keeps an attachment key and display name together with two views of the same photos: gallery
     * PhotoInfo objects and plain path values.
     */
    public static class PhotoAttachment {
        public String key;
        public String showName;
        public List<PhotoInfo> photoInfos;
        /**
         * 上传附件类型路径
         */
        public List<Object> paths;

        /**
         * Each path becomes a PhotoInfo with photo id 1. A null entry becomes an empty path
         * instead of being skipped, so both lists keep the same length.
         */
        private void setPhotoInfos(List<Object> path) {
            photoInfos = new ArrayList<>();
            for (Object object : path) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setPhotoId(1);
                photoInfo.setPhotoPath(object == null ? "" : object.toString());
                photoInfos.add(photoInfo);
            }
        }

        public PhotoAttachment(String key) {
            this.key = key;
            this.photoInfos = new ArrayList<>();
            this.paths = new ArrayList<>();
        }

        /**
         * Refills the existing paths list in place, so anyone holding that list sees the change;
         * setPathsFromPhotoinfo swaps in a new list instead.
         */
        public void setPaths(List<PhotoInfo> photoInfos) {
            paths.clear();
            for (PhotoInfo p : photoInfos)
                paths.add(p.getPhotoPath());
        }

        private void setPathsFromPhotoinfo(List<PhotoInfo> photoInfo) {
            paths = new ArrayList<>();
            for (PhotoInfo p : photoInfo)
                paths.add(p.getPhotoPath());
        }
    }

    public class ContractState {
        /***
         * 合同
         */
        public Contract ract;

        public int groupId;
        public String inentionId;
        public String applyId;
        public List<NodeInfo> nodeInfos;
        public boolean isUpdate;
        public String over;
        public float doorMax = 0;
        public float rentMax = 0;
    }

    public ContractModel(Controller controller, WithAttachmentCallBack callback) {
        super(controller, callback);
        // The superclass constructor has already created state, so only its data slot is filled
        // here. ract therefore starts null, and the first successful query takes the replace
        // branch.
        state.data = new ContractState();
    }

    @Override
    public void requestData(HashMap<String, Object> params) {
    }

    /**
     * approveId is sent only when btns.isButton() is false. The employee id comes from the
     * application data stored under "userId".
     */
    public void getRestClient(ButtonInfos btns, int inentionId, boolean isUpdata) {
        Map<String, Object> params = new HashMap<>();
        if (!btns.isButton())
            params.put("approveId", btns.getParameterId());
        params.put("employeeId", MApplication.gainData("userId"));
        params.put("intentionId", inentionId);

        ToolHTTP.post(controller.getContext(),
                Config.CLIENT_URL + "oles/app/agreementApproveAction/queryAgreementApproveDetailNew.htm", params,
                new ModelJSONHandler() {
                    @Override
                    public boolean avaliable() {
                        return controller != null && controller.getContext() != null && state != null;
                    }

                    @Override
                    public void success(JSONObject response) {
                        // When success is false, an error toast shows the server's errorMessage
                        // and onComlete is not called.
                        if (response.optBoolean("success")) {
                            Gson gson = new Gson();
                            Contract ract = gson.fromJson(response.optString("resultObject"), Contract.class);
                            // If a contract is already loaded, only selected fields are merged
                            // into it from a response that holds one. If none is loaded, the
                            // response becomes the contract.
                            if (state.data.ract != null && ract != null) {
                                state.data.ract.setBaseSelectInfo(ract.getBaseSelectInfo());
                                state.data.ract.fileRule = ract.fileRule;

                                // The caps parsed from the loaded contract decide whether its
                                // allowance amounts are kept. A blank, null or non-numeric cap
                                // makes BigDecimal throw, and the empty catch leaves 0, which
                                // counts as unset. If the door cap fails, the rent cap is not
                                // parsed at all. Example: caps "5000" and "3000" keep the current
                                // amounts, while "5000" and "" take both amounts from the reply.
                                float doorMax = 0f;
                                float rentMax = 0f;
                                try {
                                    doorMax = new BigDecimal(state.data.ract.doorAllowanceAmountMax).floatValue();
                                    rentMax = new BigDecimal(state.data.ract.rentAllowanceAmountMax).floatValue();
                                } catch (Exception e) {
                                }

                                if ((doorMax > 0) && (rentMax > 0)) {//两个上限均已设置时保留原津贴金额
                                } else {
                                    state.data.ract.doorAllowanceAmount = ract.doorAllowanceAmount;
                                    state.data.ract.rentAllowanceAmount = ract.rentAllowanceAmount;
                                }
                                // The caps are copied from the reply only after the amounts were
                                // judged against the old caps. Moving these lines above the check
                                // would make it test the new caps.
                                state.data.ract.doorAllowanceAmountMax = ract.doorAllowanceAmountMax;
                                state.data.ract.rentAllowanceAmountMax = ract.rentAllowanceAmountMax;
                                dealWithResult(state.data.ract);
                                // Appendix entries are loaded only when the appendix JSON and
                                // attachmentInfos both exist. Once the JSON is cleared, later
                                // merges skip this block, because that JSON is not copied from the
                                // reply.
                                if (state.data.ract.getAppendixOneJson() != null && state.attachmentInfos != null) {
                                    List<AppendixOne> appendixOnes = ToolGson
                                            .getGson()
                                            .fromJson(state.data.ract.getAppendixOneJson(), new TypeToken<List<AppendixOne>>() {
                                            }.getType());
                                    // Each appendix file path becomes a PhotoInfo with id 1, the
                                    // same form PhotoAttachment.setPhotoInfos builds.
                                    ArrayList<PhotoInfo> photoInfos = new ArrayList<>();
                                    for (AppendixOne appendix : appendixOnes) {
                                        PhotoInfo info = new PhotoInfo();
                                        info.setPhotoId(1);
                                        info.setPhotoPath(appendix.getFilePath());
                                        photoInfos.add(info);
                                    }

                                    // Several otherPhoto entries would store the same list under
                                    // one map key, leaving a single entry.
                                    for (int i = 0; i < state.attachmentInfos.size(); i++) {
                                        if ("otherPhoto".equals(state.attachmentInfos.get(i).key)) {
                                            state.photoInfos.put(state.attachmentInfos.get(i).key, photoInfos);
                                            state.data.ract.setAppendixOneJson(null);
                                        }
                                    }
                                }
                            } else if (state.data.ract == null) {
                                state.data.ract = ract;
                                if (ract != null)
                                    dealWithJSONResult(response.optJSONObject("resultObject"));
                            }

                            // This line is also reached when a contract is loaded but the reply
                            // holds none; nothing changes then, and success is still reported.
                            onComlete("query_complete", true);
                        } else {
                            MApplication.getToast().showErrorToast(response.optString("errorMessage"));
                        }
                    }

                    @Override
                    public void failure(int statusCode, String responseBody, Throwable e) {

                    }

                    @Override
                    public void succError() {
                    }
                });
    }

    /**
     * Reads auditId and the intention id from the loaded contract. A null parse result keeps the
     * previous node list but still reports success. A reply with success false reports nothing.
     */
    public void getNodeInfo() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("applyId", state.data.ract.auditId);
        data.put("intentionId", state.data.ract.getIntentionId());

        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_GET_AUDIT_MESSAGE, data, new
                ModelJSONHandler() {
                    @Override
                    public boolean avaliable() {
                        return controller != null && controller.getContext() != null
                                && state != null;
                    }

                    @Override
                    public void success(JSONObject response) {
                        if (response.optBoolean("success")) {
                            String res = response.optString("resultObject");
                            List<NodeInfo> nodeInfos = ToolGson.getGson().fromJson(res, new TypeToken<List<NodeInfo>>() {
                            }.getType());
                            if (nodeInfos != null)
                                state.data.nodeInfos = nodeInfos;
                            onComlete("get_node_info_success", true);
                        }
                    }

                    @Override
                    public void failure(int statusCode, String responseBody, Throwable e) {

                    }

                    @Override
                    public void succError() {

                    }
                });

    }

    /**
     * Uses the same two ids as getNodeInfo. A server refusal, a network failure and the succError
     * path all report the same fixed message with false.
     */
    public void cancel() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("applyId", state.data.ract.auditId);
        data.put("intentionId", state.data.ract.getIntentionId());

        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_CONTRACT_CANCEL, data, new
                ModelJSONHandler() {
                    @Override
                    public boolean avaliable() {
                        return controller != null && controller.getContext() != null
                                && state != null;
                    }

                    @Override
                    public void success(JSONObject response) {
                        if (response.optBoolean("success")) {
                            onComlete("cancel_success", true);
                        } else
                            onComlete("撤回失败", false);
                    }

                    @Override
                    public void failure(int statusCode, String responseBody, Throwable e) {
                        onComlete("撤回失败", false);
                    }

                    @Override
                    public void succError() {
                        onComlete("撤回失败", false);
                    }
                });
    }
}
