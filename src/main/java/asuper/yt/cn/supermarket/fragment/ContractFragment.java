/*
 * Signing approval page. It shows the door and rent allowance amounts with their caps, the audit
 * status and the attachment pictures, drawn through AuditForm. Model callbacks arrive as message
 * strings that refreshData routes: query_complete fills the view, get_node_info_success fills the
 * audit trail, upload_img starts the final post, and cancel_success closes the page with result
 * 100. Submitting checks the amounts and the pictures, asks for confirmation, uploads new pictures
 * and then posts the amounts and picture paths; a successful post deletes the local draft. Saving
 * instead writes a draft keyed by shop id, with the pictures stored as JSON.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.DetailsActivity;
import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.entity.ButtonInfos;
import asuper.yt.cn.supermarket.entity.Contract;
import asuper.yt.cn.supermarket.fragment.model.ContractModel;
import asuper.yt.cn.supermarket.https.JSONHandler;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import asuper.yt.cn.supermarket.tools.ToolOnClickListener;
import asuper.yt.cn.supermarket.tools.ToolStringToList;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 签约审批：门头、租金补贴金额（不超过上限）与附件
 */
public class ContractFragment extends BaseFragmentV4 implements DetailsActivity.Saveable {
    private EditText doorAllowanceAmount;//门头补贴金额
    private EditText rentAllowanceAmount;//租金补贴金额
    private Button btnCommit;//提交
    private Button btnCancel;//撤回
    private AuditForm form;
    private ContractModel model;
    private ButtonInfos bts;
    private int shopId;
    private String isOver;
    private int groupId;//流程类型
    private boolean isPassed;//已有后续表单时不可撤回
    private String shopName, legalPerson, phone;//保存草稿前由DetailsActivity传入

    /**
     * bts and shopId go into the arguments bundle, while isOver, groupId and isPassed are set
     * directly on the instance; the draft uses the first two, and the cancel button check uses
     * isPassed.
     */
    public static ContractFragment newInstance(ButtonInfos bts, int shopId, String over, int groupId, boolean isPassed) {
        Bundle args = new Bundle();
        args.putSerializable("bts", bts);
        args.putInt("id", shopId);
        ContractFragment fragment = new ContractFragment();
        fragment.setArguments(args);
        fragment.isOver = over;
        fragment.groupId = groupId;
        fragment.isPassed = isPassed;
        return fragment;
    }

    /**
     * saveDraft copies these three values into the draft, so they stay null unless this is called
     * first.
     */
    public void setContractExtraInfo(String shopName, String legalPerson, String phone) {
        this.shopName = shopName;
        this.legalPerson = legalPerson;
        this.phone = phone;
    }

    @Override
    public int bindLayout() {
        // onComplete routes by message string; the second callback redraws the picture rows so
        // that the counts reflect the pictures just picked.
        model = new ContractModel(this, new WithAttachmentModel.WithAttachmentCallBack() {
            @Override
            public void onComplete(String msg) {
                refreshData(msg);
            }

            @Override
            public void onLoadActivityResult() {
                form.refreshPics();
            }
        });
        return R.layout.fragment_contract;
    }

    private void refreshData(String type) {
        // Message strings not listed here fall through and are ignored.
        switch (type) {
            case "query_complete":
                setView();
                break;
            case "get_node_info_success":
                form.showNodes(model.getState().data.nodeInfos);
                break;
            case "upload_img":
                commitWithUpload();
                break;
            case "cancel_success":
                MApplication.getToast().showSuccessToast("撤回成功");
                // getContext here yields the host activity, since setResult and finish are called
                // on it; the caller receives result code 100.
                getContext().setResult(100);
                getContext().finish();
                break;
        }
    }

    @Override
    public void initView(View view) {
        bts = (ButtonInfos) getArguments().getSerializable("bts");
        shopId = getArguments().getInt("id", 0);
        // The page is editable when the button is a plain button or an update. This one flag
        // controls draft loading, whether the fields are enabled, whether the commit button shows,
        // and whether AuditForm allows edits and deletes.
        model.getState().data.isUpdate = bts.isButton() || bts.isUpdate();
        // For example, shop 42 gives the value "42_2".
        model.getState().uniqueType = shopId + "_2";
        doorAllowanceAmount = (EditText) view.findViewById(R.id.doorAllowanceAmount);
        rentAllowanceAmount = (EditText) view.findViewById(R.id.rentAllowanceAmount);
        btnCommit = (Button) view.findViewById(R.id.btnCommit);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        // The form receives the editable flag once, at construction, and keeps it for its whole
        // life.
        form = new AuditForm(getContext(), view, model, model.getState().data.isUpdate);
        btnCommit.setOnClickListener(new ToolOnClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                commitData();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button is visible only when setView allows withdrawing the record.
                model.cancel();
            }
        });
    }

    /**
     * 可编辑时先取本地草稿，服务器返回的附件规则和金额上限再并入草稿（见ContractModel）
     */
    @Override
    public void doBusiness(Context mContext) {
        if (model.getState().data.isUpdate) {
            try {
                // ORMLite returns null when no draft row exists for this shop id. A read error is
                // only logged, and ract keeps its previous value.
                model.getState().data.ract = ToolDbOperation.getRactDao().queryForId(shopId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        model.getRestClient(bts, shopId, model.getState().data.isUpdate);
    }

    private void setView() {
        Contract ract = model.getState().data.ract;
        boolean edit = model.getState().data.isUpdate;
        // Without a contract, only the enabled states, the commit button and the picture rows are
        // set up.
        if (ract != null) {
            doorAllowanceAmount.setText(ract.doorAllowanceAmount);
            // For example, a cap of "5000" shows the hint 不超过5000 in the empty field.
            doorAllowanceAmount.setHint("不超过" + ract.doorAllowanceAmountMax);
            rentAllowanceAmount.setText(ract.rentAllowanceAmount);
            rentAllowanceAmount.setHint("不超过" + ract.rentAllowanceAmountMax);
            // 草稿的图片覆盖合并得到的图片
            if (ract.imgsJson != null) {
                Map<String, ArrayList<PhotoInfo>> imgs = ToolGson.get().fromJson(ract.imgsJson, new TypeToken<HashMap<String, ArrayList<PhotoInfo>>>() {
                }.getType());
                // putAll replaces lists key by key: a key present in the draft gets the draft's
                // list, while keys absent from the draft keep their merged lists.
                model.getState().photoInfos.putAll(imgs);
            }
            form.showStatus(ract.status, ract.currentAuditingNodeName, ract.rejectReson);
            // The audit trail is requested only for a record that already has a status.
            if (ract.status != null && !ract.status.isEmpty()) {
                model.getNodeInfo();
            }
            // 仅停在第一个审核节点时可撤回
            btnCancel.setVisibility("1".equals(ract.auditNodeIndex) && !edit && !isPassed ? View.VISIBLE : View.GONE);
        }
        doorAllowanceAmount.setEnabled(edit);
        rentAllowanceAmount.setEnabled(edit);
        btnCommit.setVisibility(edit ? View.VISIBLE : View.GONE);
        form.refreshPics();
        // Save is enabled only while the host activity is alive; the cast expects the host to be
        // DetailsActivity.
        if (edit && getActivity() != null && !getActivity().isFinishing()) {
            ((DetailsActivity) getActivity()).enableSave(this);
        }
    }

    /**
     * 金额须填写且不超过上限；上限无法解析时按0计。不符时提示并返回false。
     */
    private boolean checkAmount(EditText input, String max, String name) {
        BigDecimal value;
        BigDecimal limit;
        try {
            // Empty and non-numeric text both throw NumberFormatException, so both report that the
            // field cannot be empty.
            value = new BigDecimal(input.getText().toString().trim());
        } catch (Exception e) {
            MApplication.getToast().showErrorToast(name + "不能为空");
            return false;
        }
        try {
            // A null or unparsable cap falls back to a limit of zero, so input 10 fails with
            // 不能超过0元 while input 0 passes.
            limit = new BigDecimal(max.trim());
        } catch (Exception e) {
            limit = BigDecimal.ZERO;
        }
        // compareTo ignores scale, so 100.00 against a cap of 100 passes, and 100.01 fails.
        if (value.compareTo(limit) > 0) {
            MApplication.getToast().showErrorToast(name + "不能超过" + limit.toPlainString() + "元");
            return false;
        }
        return true;
    }

    private boolean checkAmounts() {
        Contract ract = model.getState().data.ract;
        // && stops at the first failure, so only one toast appears; when there is no contract,
        // both fields are checked against a limit of zero.
        return checkAmount(doorAllowanceAmount, ract == null ? null : ract.doorAllowanceAmountMax, "门头补贴金额")
                && checkAmount(rentAllowanceAmount, ract == null ? null : ract.rentAllowanceAmountMax, "租金补贴金额");
    }

    /**
     * 金额与图片数量合格后确认，先上传新图片，"upload_img"后再提交
     */
    private void commitData() {
        // checkImgs runs only after both amounts pass.
        if (checkAmounts() && model.checkImgs()) {
            ToolAlert.dialog(getContext(), "保存提示", "检查无误后提交至服务器", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // This step only uploads; the post itself waits for the model to report
                    // upload_img.
                    form.upload();
                }
            }, null);
        }
    }

    private void commitWithUpload() {
        HashMap<String, Object> map = new HashMap<>();
        // The same flag picks both approveId and the update or add URL, so an update always
        // carries its record id.
        if (bts.isUpdate()) {
            map.put("approveId", bts.getParameterId());
        }
        map.put("intentionId", shopId);
        map.put("employeeId", MApplication.gainData("userId"));
        map.put("doorAllowanceAmount", doorAllowanceAmount.getText().toString().trim());
        map.put("rentAllowanceAmount", rentAllowanceAmount.getText().toString().trim());
        // This loop needs a list for every attachment key, which refreshPics supplies by creating
        // empty lists for missing keys.
        for (WithAttachmentModel.AttachmentInfo info : model.getState().attachmentInfos) {
            List<String> paths = new ArrayList<>();
            for (PhotoInfo photoInfo : model.getState().photoInfos.get(info.key)) {
                paths.add(photoInfo.getPhotoPath());
            }
            // Each key carries the joined local paths of its pictures, produced by
            // ToolStringToList.
            map.put(info.key, ToolStringToList.ListToString(paths));
        }
        ToolAlert.loading(getContext(), "正在提交");
        ToolHTTP.post(getContext(), Config.CLIENT_URL + (bts.isUpdate() ? Config.URL_UPDATE_CONTRACT : Config.URL_ADD_CONTRACT), map, new JSONHandler() {
            @Override
            public void success(JSONObject response) {
                ToolAlert.closeLoading();
                if (response.optBoolean("success")) {
                    MApplication.getToast().showSuccessToast("提交成功");
                    try {
                        // The draft is deleted only after the server reports success; if the
                        // delete fails, the error is logged and the page still closes.
                        ToolDbOperation.getRactDao().deleteById(shopId);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    getContext().setResult(100);
                    getContext().finish();
                } else {
                    // On a server rejection the page stays open, so the user can correct the data
                    // and submit again.
                    ToolAlert.toastError(getContext(), response.optString("errorMessage"));
                }
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable e) {
                // Transport failures only close the loading dialog; no message is shown here.
                ToolAlert.closeLoading();
            }

            @Override
            public void succError() {
                ToolAlert.closeLoading();
            }
        });
    }

    /**
     * 操作栏的保存：金额合格后确认，存为本地草稿（列于step3）
     */
    @Override
    public void saveLocal() {
        if (checkAmounts()) {
            ToolAlert.dialog(getContext(), "保存提示", "检查无误后保存至本地", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    saveDraft();
                }
            }, null);
        }
    }

    /**
     * 草稿以店铺id为键，图片存于imgsJson（附件key → PhotoInfo列表）
     */
    private void saveDraft() {
        // Reusing the loaded contract keeps its server-side fields, such as the caps and the
        // status, in the draft.
        Contract ract = model.getState().data.ract == null ? new Contract() : model.getState().data.ract;
        ract.setIntentionId(shopId);
        ract.user_id = MApplication.gainData("userId");
        ract.setShopName(shopName);
        ract.setLegalPersonName(legalPerson);
        ract.setPhoneNumber(phone);
        ract.isOver = isOver;
        ract.groupId = groupId;
        ract.doorAllowanceAmount = doorAllowanceAmount.getText().toString().trim();
        ract.rentAllowanceAmount = rentAllowanceAmount.getText().toString().trim();
        // Every photo list is saved, including lists merged from the server, so restoring the
        // draft in setView brings all of them back.
        ract.imgsJson = ToolGson.get().toJson(model.getState().photoInfos);
        try {
            ToolDbOperation.getRactDao().createOrUpdate(ract);
            MApplication.getToast().showSuccessToast("保存成功");
            // The page closes only on success; on failure it stays open and shows the database
            // error.
            getContext().finish();
        } catch (SQLException e) {
            e.printStackTrace();
            MApplication.getToast().showErrorToast("保存失败：" + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the model once the fragment is destroyed.
        model.destroy();
    }
}
