/*
 * Shared view helper for the signing and subsidy pages: it binds the three audit status panels, a
 * collapsible list of audit nodes, one picture row per attachment, and an upload progress dialog
 * that cannot be cancelled. It works directly on the model's state, where attachmentInfos supplies
 * the rows and photoInfos maps each attachment key to its photo list. Row taps open the model's
 * attachment picker, and a delete clears one key's photos and redraws. refreshPics should run once
 * the attachment rules are known, so that every key has a list before counting or uploading.
 */
package asuper.yt.cn.supermarket.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;
import asuper.yt.cn.supermarket.adapter.ContractApprovalFormPicAdapter;
import asuper.yt.cn.supermarket.entity.NodeInfo;
import asuper.yt.cn.supermarket.tools.ToolAlert;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 签约、补贴页共用的视图：审核状态与节点列表（layout_audit_status）、按附件分行的图片（pic_list）和上传进度框。
 */
class AuditForm {
    private final Activity activity;
    private final WithAttachmentModel<?> model;
    private final View pending_auditing, complete, reject;
    private final TextView currentAuditingNodeName, currentAuditingNodeNameNo, rejectReson;
    private final CompoundButton node_infos_title;
    private final LinearLayout node_infos_container;
    private final RecyclerView picList;
    /**
     * Rebuilt by refreshPics in the order of attachmentInfos, so an adapter position is also the
     * index of its attachment.
     */
    private final List<ConcurrentHashMap<String, String>> picRows = new ArrayList<>();
    private final AlertDialog uploadDialog;
    private final ProgressBar uploadProgress;
    private final TextView progressTextView;

    /**
     * editable: 上传可改图片，删除可用；否则上传与查看都只看图片。
     */
    AuditForm(final Activity activity, View root, final WithAttachmentModel<?> model, final boolean editable) {
        this.activity = activity;
        this.model = model;
        pending_auditing = root.findViewById(R.id.pending_auditing);
        complete = root.findViewById(R.id.complete);
        reject = root.findViewById(R.id.reject);
        currentAuditingNodeName = (TextView) root.findViewById(R.id.currentAuditingNodeName);
        currentAuditingNodeNameNo = (TextView) root.findViewById(R.id.currentAuditingNodeNameNo);
        rejectReson = (TextView) root.findViewById(R.id.rejectReson);
        node_infos_title = (CompoundButton) root.findViewById(R.id.node_infos_title);
        node_infos_container = (LinearLayout) root.findViewById(R.id.node_infos_container);
        // Checking the title shows the node rows and unchecking hides them; showNodes decides only
        // whether the title itself is visible.
        node_infos_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                node_infos_container.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        picList = (RecyclerView) root.findViewById(R.id.pic_list);
        picList.setLayoutManager(new LinearLayoutManager(activity));
        picList.setNestedScrollingEnabled(false);
        ContractApprovalFormPicAdapter adapter = new ContractApprovalFormPicAdapter(activity, picRows);
        adapter.setOnContractApprovalFormPicClistener(new ContractApprovalFormPicAdapter.OnContractApprovalFormPicClistener() {
            @Override
            public void Upload(int position) {
                // The picker opens in edit mode only when the form is editable; otherwise Upload
                // behaves exactly like Scan.
                model.gotoSelectAttachment(editable);
            }

            @Override
            public void Scan(int position) {
                model.gotoSelectAttachment(false);
            }

            @Override
            public void Delete(int position) {
                // Read-only forms ignore delete taps.
                if (!editable) {
                    return;
                }
                // Indexing attachmentInfos by adapter position works because picRows holds one row
                // per attachment, in the same order.
                final WithAttachmentModel.AttachmentInfo info = model.getState().attachmentInfos.get(position);
                ToolAlert.dialog(activity, "删除提示", "确认删除" + info.name + "的全部图片？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is emptied in place rather than removed, so the key keeps an
                        // empty list; a key without a list is skipped.
                        List<PhotoInfo> photos = model.getState().photoInfos.get(info.key);
                        if (photos != null) {
                            photos.clear();
                        }
                        // Redraws the counts; after clearing, a row for an attachment with a
                        // maximum of 5 reads (0/5).
                        refreshPics();
                    }
                }, null);
            }
        });
        picList.setAdapter(adapter);

        // 上传时由model显示，不可取消
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_prd, null);
        uploadProgress = (ProgressBar) dialogView.findViewById(R.id.pb_google_styled);
        progressTextView = (TextView) dialogView.findViewById(R.id.pb_text);
        // Not cancelable, so Back cannot dismiss it while the model drives the upload.
        uploadDialog = new AlertDialog.Builder(activity).setView(dialogView).setCancelable(false).create();
    }

    /**
     * status: pending_auditing 待审核、complete 审核通过、reject 驳回（与入网表相同）。
     */
    void showStatus(String status, String nodeName, String reason) {
        // Exactly one panel shows for one of the three known statuses; any other value, including
        // null, hides all three.
        pending_auditing.setVisibility("pending_auditing".equals(status) ? View.VISIBLE : View.GONE);
        complete.setVisibility("complete".equals(status) ? View.VISIBLE : View.GONE);
        reject.setVisibility("reject".equals(status) ? View.VISIBLE : View.GONE);
        // The same node name goes into both node text views, whichever panel is visible.
        currentAuditingNodeName.setText(nodeName);
        currentAuditingNodeNameNo.setText(nodeName);
        rejectReson.setText(reason);
    }

    /**
     * 审核节点，勾选标题后展开
     */
    void showNodes(List<NodeInfo> nodeInfos) {
        // Starts from an empty container on every call, so repeated calls do not stack rows; a
        // null list or null entries add nothing.
        node_infos_container.removeAllViews();
        if (nodeInfos != null) {
            for (NodeInfo nodeInfo : nodeInfos) {
                if (nodeInfo != null) {
                    View v = LayoutInflater.from(activity).inflate(R.layout.layout_item_nodeinfo, node_infos_container, false);
                    ((TextView) v.findViewById(R.id.auditorName)).setText(nodeInfo.taskDefName);
                    ((TextView) v.findViewById(R.id.auditMessage)).setText(nodeInfo.auditMessage);
                    node_infos_container.addView(v);
                }
            }
        }
        // With no rows, the toggle title is hidden as well.
        node_infos_title.setVisibility(node_infos_container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 每个附件一行：名称(已有张数/最多张数)。没有图片列表的附件（如补贴返回空的imgs时）补上空列表，
     * 供上传页、数量检查和上传使用。
     */
    void refreshPics() {
        picRows.clear();
        if (model.getState().attachmentInfos != null) {
            for (WithAttachmentModel.AttachmentInfo info : model.getState().attachmentInfos) {
                ArrayList<PhotoInfo> photos = model.getState().photoInfos.get(info.key);
                // A missing list is created and stored back into photoInfos, so this method also
                // fills the state that the count check and the upload loop read.
                if (photos == null) {
                    photos = new ArrayList<>();
                    model.getState().photoInfos.put(info.key, photos);
                }
                ConcurrentHashMap<String, String> row = new ConcurrentHashMap<>();
                // For example, an attachment named A with 2 photos and a maximum of 5 is labelled
                // A(2/5).
                row.put("name", info.name + "(" + photos.size() + "/" + info.max + ")");
                picRows.add(row);
            }
        }
        picList.getAdapter().notifyDataSetChanged();
    }

    /**
     * 上传新拍的图片，完成后model回报"upload_img"
     */
    void upload() {
        // Hands the dialog and its progress views to the model, which shows and updates them; the
        // page learns that the upload finished through its "upload_img" callback.
        model.uploadImg(uploadDialog, uploadProgress, progressTextView);
    }
}
