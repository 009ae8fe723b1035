/*
 * Lets the user view, edit, save locally, submit or withdraw a subsidy application for one shop.
 * newInstance puts the button info and shop id into the arguments bundle and the other three
 * values into fields. bindLayout builds the model, whose callback drives the screen through event
 * strings handled in refreshData. initView copies the arguments into the model's shared state and
 * wires the buttons, and doBusiness loads a local draft or queries the server. Submitting first
 * validates, then uploads pictures through the form, and the model's "upload_img" event triggers
 * the actual commit with the form values.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.data.DTO;
import asuper.yt.cn.supermarket.entity.ButtonInfos;
import asuper.yt.cn.supermarket.entity.NewSubsidyVO;
import asuper.yt.cn.supermarket.fragment.model.NewSubsidyModel;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolData;
import asuper.yt.cn.supermarket.tools.ToolOnClickListener;

import java.util.HashMap;

/**
 * @Description: 补贴申请：店铺信息、加盟时间、附件备注与附件
 */
public class NewSubsidyFragment extends BaseFragmentV4 {
    private View frame_root;
    private EditText accpetTime;//加盟时间
    private EditText attachmentState;//附件备注
    private View layoutBtn;//保存、提交
    private Button btnCancel;//撤回
    private AuditForm form;
    private NewSubsidyModel model;
    private String isOver;
    private int groupId;//流程类型
    private boolean isPassed;//已有后续表单时不可撤回

    /**
     * bts and the shop id are read back from the bundle in initView, while over, groupId and
     * isPassed are copied into fields here and moved into the model state in bindLayout.
     */
    public static NewSubsidyFragment newInstance(ButtonInfos bts, int shopId, String over, int groupId, boolean isPassed) {
        Bundle args = new Bundle();
        args.putSerializable("bts", bts);
        args.putInt("id", shopId);
        NewSubsidyFragment fragment = new NewSubsidyFragment();
        fragment.setArguments(args);
        fragment.isOver = over;
        fragment.groupId = groupId;
        fragment.isPassed = isPassed;
        return fragment;
    }

    @Override
    public int bindLayout() {
        model = new NewSubsidyModel(this, new WithAttachmentModel.WithAttachmentCallBack() {
            @Override
            public void onComplete(String msg) {
                refreshData(msg);
            }

            @Override
            public void onLoadActivityResult() {
                form.refreshPics();
            }
        });
        // isOver and groupId reach the model state here, so newInstance must have set them before
        // bindLayout runs.
        model.getState().data.isOver = isOver;
        model.getState().data.groupId = groupId;
        return R.layout.fragment_new_subsidy;
    }

    /**
     * type is the event string from the model's callback, and an unknown string does nothing.
     * "commit_success" and "cancel_success" hand result code 100 to the host activity before
     * finishing, while a local save finishes without setting a result.
     */
    private void refreshData(String type) {
        switch (type) {
            case "query_complete":
                setView();
                break;
            // This event only follows a query, because setView requests node information only when
            // an audit status exists.
            case "get_node_info_success":
                form.showNodes(model.getState().data.nodeInfos);
                break;
            case "upload_img":
                commitWithUpload();
                break;
            case "commit_success":
                getContext().setResult(100);
                getContext().finish();
                break;
            case "cancel_success":
                MApplication.getToast().showSuccessToast("撤回成功");
                getContext().setResult(100);
                getContext().finish();
                break;
            case "save_local_success":
                getContext().finish();
                break;
        }
    }

    @Override
    public void initView(View view) {
        NewSubsidyModel.NewSubsidyState data = model.getState().data;
        data.buttonInfos = (ButtonInfos) getArguments().getSerializable("bts");
        // The screen is editable when the entry is either a button action or an update. That one
        // flag controls the two edit fields, the save/submit bar, the withdraw button and the
        // form.
        data.isUpdate = data.buttonInfos.isButton() || data.buttonInfos.isUpdate();
        data.shopId = getArguments().getInt("id", 0);
        // The draft key joins the shop id and the suffix _3, so shop 42 gives "42_3".
        model.getState().uniqueType = data.shopId + "_3";
        frame_root = view.findViewById(R.id.frame_root);
        accpetTime = (EditText) view.findViewById(R.id.accpetTime);
        attachmentState = (EditText) view.findViewById(R.id.attachmentState);
        layoutBtn = view.findViewById(R.id.layoutBtn);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        // The form is created only after isUpdate is known, because it receives that flag.
        form = new AuditForm(getContext(), view, model, data.isUpdate);
        view.findViewById(R.id.btnCommit).setOnClickListener(new ToolOnClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                commitData();
            }
        });
        view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolAlert.dialog(getContext(), "保存提示", "检查无误后保存至本地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The saved draft holds the tagged form values plus the two edit texts as
                        // they read when the user confirms.
                        model.saveLocal(getForm(), attachmentState.getText().toString(), accpetTime.getText().toString());
                    }
                }, null);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal runs at once, with no confirmation dialog. The button itself is shown
                // only under the conditions set in setView.
                model.cancel();
            }
        });
    }

    /**
     * 可编辑时先取本地草稿（列于step5），没有草稿再向服务器查询
     */
    @Override
    public void doBusiness(Context mContext) {
        NewSubsidyModel.NewSubsidyState data = model.getState().data;
        if (data.isUpdate) {
            model.requestLocalData();
        }
        // fromLocal is read right after requestLocalData, so the server query is skipped only if
        // that call has already set it.
        if (!data.fromLocal) {
            HashMap<String, Object> params = new HashMap<>();
            // approveId is sent only when the entry is not a button action. A button action
            // queries by intentionId alone.
            if (!data.buttonInfos.isButton()) {
                params.put("approveId", data.buttonInfos.getParameterId());
            }
            params.put("intentionId", data.shopId);
            model.requestData(params);
        }
    }

    private void setView() {
        NewSubsidyVO vo = model.getState().data.subsidyVO;
        boolean edit = model.getState().data.isUpdate;
        setText(R.id.shopName, vo.shopName);
        setText(R.id.xcCode, vo.xcCode);
        setText(R.id.shopAssigner, vo.shopAssigner);
        setText(R.id.xcFinalName, vo.xcFinalName);
        setText(R.id.realName, vo.realName);
        setText(R.id.rentAmount, vo.rentAmount);
        setText(R.id.shopAddress, vo.shopAddress);
        setText(R.id.shopPhoneNumber, vo.shopPhoneNumber);
        accpetTime.setText(vo.accpetTime);
        attachmentState.setText(vo.attachmentState);
        // The two fields and the save/submit bar follow the same flag, so a read-only view shows
        // values but offers no save or submit.
        accpetTime.setEnabled(edit);
        attachmentState.setEnabled(edit);
        layoutBtn.setVisibility(edit ? View.VISIBLE : View.GONE);
        form.showStatus(vo.auditStatus, vo.auditNodeName, vo.auditMessage);
        // Node information is fetched only for a non-empty audit status, and its result returns as
        // "get_node_info_success".
        if (vo.auditStatus != null && !vo.auditStatus.isEmpty()) {
            model.getNodeInfo();
        }
        // 仅停在第一个审核节点时可撤回
        btnCancel.setVisibility("1".equals(vo.auditNodeIndex) && !edit && !isPassed ? View.VISIBLE : View.GONE);
        // Pictures are refreshed after every completed query as well as in onLoadActivityResult.
        form.refreshPics();
    }

    private void setText(int id, String value) {
        ((TextView) frame_root.findViewById(id)).setText(value);
    }

    /**
     * 表单各项以其android:tag命名
     */
    private DTO<String, String> getForm() {
        // A new DTO is filled on each call, so the values always reflect the current screen.
        return ToolData.gainForm(frame_root, new DTO<String, String>());
    }

    /**
     * 加盟时间须填写、图片数量合格，确认后先上传新图片，"upload_img"后再提交
     */
    private void commitData() {
        // The trim makes a time of only spaces count as empty.
        if (accpetTime.getText().toString().trim().isEmpty()) {
            MApplication.getToast().showErrorToast("加盟时间不能为空");
        } else if (model.checkImgs()) {
            ToolAlert.dialog(getContext(), "保存提示", "检查无误后提交至服务器", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // This only starts the picture upload. The commit continues in
                    // commitWithUpload once the model reports "upload_img".
                    form.upload();
                }
            }, null);
        }
    }

    private void commitWithUpload() {
        NewSubsidyModel.NewSubsidyState data = model.getState().data;
        // The map starts as a copy of the tagged form values, and the fixed keys added after it
        // overwrite any form entry with the same name.
        HashMap<String, Object> params = new HashMap<String, Object>(getForm());
        // Here approveId depends on isUpdate, unlike the query in doBusiness, which checks
        // isButton.
        if (data.buttonInfos.isUpdate()) {
            params.put("approveId", data.buttonInfos.getParameterId());
        }
        params.put("intentionId", data.shopId);
        // shopCode is read from the state and is not assigned anywhere in this fragment.
        params.put("storeCode", data.shopCode);
        params.put("uploadPeople", MApplication.gainData("userId"));
        model.commitData(params, attachmentState.getText().toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The model is released after the base class has run its own onDestroy.
        model.destroy();
    }
}
