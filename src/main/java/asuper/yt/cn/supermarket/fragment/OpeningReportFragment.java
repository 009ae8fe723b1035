/*
 * Shows and edits an opening report for one shop, made of six text fields, five picture slots and
 * an audit-status panel. doBusiness reads the ButtonInfos and shop id from the arguments, and
 * queryOpening either loads a local draft from the ORMLite table keyed by the shop id or asks the
 * server. Both routes end in setViewDate, which fills the form, the shared pictureUrls map and the
 * status panel. A slot gets its picture when onActivityResult uploads a camera or gallery image
 * and stores the returned URL under onCikIndex. Save stores a draft through mHandler, while commit
 * posts the form and the five URLs to submit or update, chosen by the tag queryOpening put on
 * btnCommit.
 */
package asuper.yt.cn.supermarket.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.adapter.ContractApprovalFormPicAdapter;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.data.DTO;
import asuper.yt.cn.supermarket.entity.ButtonInfos;
import asuper.yt.cn.supermarket.entity.ShopOpeningReportDTO;
import asuper.yt.cn.supermarket.https.BinaryHandler;
import asuper.yt.cn.supermarket.https.JSONHandler;
import asuper.yt.cn.supermarket.tools.Constant;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolData;
import asuper.yt.cn.supermarket.tools.ToolDatabase;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;
import asuper.yt.cn.supermarket.tools.ToolFile;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import asuper.yt.cn.supermarket.tools.ToolLog;
import asuper.yt.cn.supermarket.tools.ToolStringToList;
import asuper.yt.cn.supermarket.view.BottomPopView;

import com.google.gson.Gson;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OpeningReportFragment extends BaseFragmentV4 implements View.OnClickListener {
    private Button btnSave, btnCommit;
    private ListView mListView;
    private MyAdapter mAdapter;
    private EditText xcCode, legalPerson,legalPersonPhone,itbtLoginName,itbtRealName,editBindPhone;
    private Dao<ShopOpeningReportDTO, String> openingReportDao;
    private ShopOpeningReportDTO reportDTO;
    private LinearLayout frame_root;
    private int shopId;
    private ButtonInfos bts;
    private ToolDatabase dbHelper;
    private LinearLayout layoutBtn;

    private LinearLayout pending_auditing, complete, reject;
    private TextView currentAuditingNodeNameNo;
    private TextView currentAuditingNodeName;
    private TextView rejectReson;
    /**
     * Row position whose upload button was pressed last, used as the pictureUrls key when the
     * upload succeeds. It must be set before the camera or gallery activity starts, and it
     * defaults to 0, the first slot.
     */
    private int onCikIndex=0;

    /**
     * The keys "bts" and "id" are the ones initView and doBusiness read back, so both sides must
     * change together. ButtonInfos is stored with putSerializable and so must be Serializable.
     */
    public static OpeningReportFragment newInstance(ButtonInfos bts, int shopId) {
        Bundle args = new Bundle();
        args.putSerializable("bts", bts);
        args.putInt("id", shopId);
        OpeningReportFragment fragment = new OpeningReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_opening_report;
    }

    /**
     * Maps row position 0..4 to the server URL of that slot's picture, and a missing key means an
     * empty slot. The adapter is handed this same map instance, so uploads and deletes made here
     * show in the rows once notifyDataSetChanged runs.
     */
    private Map<Integer, String> pictureUrls;

    @Override
    public void initView(View view) {
        // Created before any data arrives because setViewDate, uploads and deletes all put into or
        // remove from it.
        pictureUrls = new HashMap<>();
        mListView = (ListView) view.findViewById(R.id.mListView);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnCommit = (Button) view.findViewById(R.id.btnCommit);
        btnSave.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        frame_root = (LinearLayout) view.findViewById(R.id.frame_root);
        xcCode = (EditText) view.findViewById(R.id.xcCode);
        legalPerson = (EditText) view.findViewById(R.id.legalPerson);
        legalPersonPhone = (EditText) view.findViewById(R.id.legalPersonPhone);
        itbtLoginName = (EditText) view.findViewById(R.id.itbtLoginName);
        itbtRealName = (EditText) view.findViewById(R.id.itbtRealName);
        editBindPhone = (EditText) view.findViewById(R.id.editBindPhone);
        currentAuditingNodeNameNo = (TextView) view.findViewById(R.id.currentAuditingNodeNameNo);
        currentAuditingNodeName = (TextView) view.findViewById(R.id.currentAuditingNodeName);
        rejectReson = (TextView) view.findViewById(R.id.rejectReson);
        pending_auditing = (LinearLayout) view.findViewById(R.id.pending_auditing);
        complete = (LinearLayout) view.findViewById(R.id.complete);
        reject = (LinearLayout) view.findViewById(R.id.reject);
        layoutBtn = (LinearLayout) view.findViewById(R.id.layoutBtn);
        // The rows read bts while the list is measured below, before doBusiness runs.
        bts = (ButtonInfos) getArguments().getSerializable("bts");
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        // Re-run after every change to the picture map below, so the list's height follows its
        // rows.
        Constant.setListViewHeightBasedOnChildren(mListView);
    }

    @Override
    public void doBusiness(Context mContext) {
        // The DAO is keyed by a String id, which is why queryOpening looks records up with shopId
        // turned into a string.
        dbHelper = new ToolDatabase(mContext);
        try {
            openingReportDao = dbHelper.getDao(ShopOpeningReportDTO.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        bts = (ButtonInfos) getArguments().getSerializable("bts");
        shopId = getArguments().getInt("id");
        queryOpening(bts);
    }

    /**
     * 查询
     *
     * @param infos
     */
    private void queryOpening(ButtonInfos infos) {
        // false makes commit post to submitORInfo without an id, and only the update branch sets
        // true. onClick casts this tag to Boolean, so it has to be set before either button can be
        // used.
        btnCommit.setTag(false);
        // Three modes: button and update try the local draft first and fall back to the server,
        // both editable, while any other mode loads read-only from the server. isButton is tested
        // first, so when both flags are true the button branch wins and the tag stays false.
        // Example: for shop 42 with a saved draft, queryForId("42") returns it and the form fills
        // without any network call.
        if (infos.isButton()) {//按钮
            reportDTO = null;
            try {
                reportDTO = openingReportDao.queryForId(shopId + "");
            } catch (SQLException e) {
                e.printStackTrace();
                reportDTO = null;
            }
            if (reportDTO == null) {
                // No local draft exists, so the server copy is loaded but left editable.
                getRestClient(infos.getParameterId(), true);
            } else {
                setViewDate(reportDTO, true);
            }
        } else if (infos.isUpdate()) {//查HTTP、处于 拒绝状态
            btnCommit.setTag(true);
            try {
                reportDTO = openingReportDao.queryForId(shopId + "");
            } catch (SQLException e) {
                e.printStackTrace();
                reportDTO = null;
            }
            if (reportDTO == null) {
                getRestClient(infos.getParameterId(), true);
            } else {
                setViewDate(reportDTO, true);
            }
        } else {//查HTTP
            // Read-only: setViewDate will disable the phone and name fields and hide the button
            // bar.
            getRestClient(infos.getParameterId(), false);
        }
    }

    /**
     * Fills the form and picture slots from one record, then shows the status panel for its
     * status. Editable fields and the button bar follow editable.
     */
    private void setViewDate(ShopOpeningReportDTO rtDo, boolean editable) {
        // xcCode, legalPerson and itbtLoginName are filled but their enabled state is not touched
        // here, and only three fields follow editable.
        xcCode.setText(rtDo.getXcCode());
        legalPerson.setText(rtDo.getLegalPerson());
        legalPersonPhone.setText(rtDo.getLegalPersonPhone());
        legalPersonPhone.setEnabled(editable);
        itbtLoginName.setText(rtDo.getItbtLoginName());
        itbtRealName.setText(rtDo.getItbtRealName());
        itbtRealName.setEnabled(editable);
        editBindPhone.setText(rtDo.getBindPhone());
        editBindPhone.setEnabled(editable);
        // Only non-null picture fields are put, and the map is not cleared first, so keys from an
        // earlier fill or upload remain when the record's field is null.
        if (rtDo.getDoorAll() != null) pictureUrls.put(0, rtDo.getDoorAll());
        if (rtDo.getDoorCode() != null) pictureUrls.put(1, rtDo.getDoorCode());
        if (rtDo.getXcPhot() != null) pictureUrls.put(2, rtDo.getXcPhot());
        if (rtDo.getItbtRet() != null) pictureUrls.put(3, rtDo.getItbtRet());
        if (rtDo.getDeclare() != null) pictureUrls.put(4, rtDo.getDeclare());
        mAdapter.setDate(pictureUrls);
        mAdapter.notifyDataSetChanged();
        Constant.setListViewHeightBasedOnChildren(mListView);
        // Hiding the bar removes both save and commit in read-only mode.
        layoutBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
        initViewTop(rtDo);
    }

    /**
     * HTTP 请求
     *
     * @param parameterId
     * @param editable
     */
    private void getRestClient(String parameterId, final boolean editable) {
        // approveId is sent only in button mode, while applyShopId is always sent.
        Map<String, Object> map = new HashMap<>();
        if (bts.isButton()) map.put("approveId", parameterId);
        map.put("applyShopId", shopId);
        // On success the resultObject string is parsed by Gson into the record. succError and
        // failure do nothing, so a failed request leaves the form as initView left it, with no
        // message.
        ToolHTTP.post(getContext(), Config.CLIENT_URL + "app/shop/queryOneORInfoById.htm", map, new JSONHandler() {
            @Override
            public void succError() {

            }

            @Override
            public void success(JSONObject response) {
                if (response.optBoolean("success")) {
                    Gson gson = new Gson();
                    reportDTO = gson.fromJson(response.optString("resultObject"), ShopOpeningReportDTO.class);
                    // editable decides whether the phone and name fields are editable and whether the
                    // buttons show.
                    setViewDate(reportDTO, editable);
                } else {
                    ToolAlert.toastError(getContext(), response.optString("errorMessage"));
                }
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable error) {

            }
        });
    }

    /**
     * 顶部数据 显示
     *
     * @param rtDo
     */
    private void initViewTop(ShopOpeningReportDTO rtDo) {
        // With no status no panel is shown. A status other than the three cases also shows none,
        // and panels are only ever made visible here, never hidden.
        if (rtDo.getStatus() == null || rtDo.getStatus() == "") return;
        switch (rtDo.getStatus()) {
            // request: 待审批, complete: 审核完毕, reject: 驳回
            case "request":
                pending_auditing.setVisibility(View.VISIBLE);
                currentAuditingNodeName.setText(rtDo.getCurrentNodeName());
                break;
            case "complete":
                complete.setVisibility(View.VISIBLE);
                break;
            case "reject":
                reject.setVisibility(View.VISIBLE);
                currentAuditingNodeNameNo.setText(rtDo.getCurrentNodeName());
                rejectReson.setText(rtDo.getRejectReson());
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // getViewForm returns null after showing its own dialog when any field is empty,
                // and the click then ends.
                final DTO<String, String> form = getViewForm();
                if (form == null) return;
                ToolAlert.dialog(getContext(), "保存提示", "检查无误后保存至本地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The confirmed form goes to mHandler as message 2000, which builds and
                        // stores the record.
                        Message message = mHandler.obtainMessage(2000);
                        message.obj = form;
                        message.sendToTarget();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                break;
            case R.id.btnCommit:
                // Same check as save, then the form is posted instead of stored.
                final DTO<String, String> form2 = getViewForm();
                if (form2 == null) return;
                ToolAlert.dialog(getContext(), "保存提示", "检查无误后提交至服务器", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Map<String, Object> map = new HashMap<>();
                        // In update mode the record's id goes along so the server changes that
                        // record. It is read from reportDTO as queryOpening loaded it.
                        if ((Boolean) v.getTag())
                            map.put("id", reportDTO.getId());// 该主键
                        map.put("applyShopId", shopId);
                        map.put("legalPerson", form2.get("legalPerson"));
                        map.put("xcCode", form2.get("xcCode"));
                        map.put("legalPersonPhone", form2.get("legalPersonPhone"));
                        map.put("itbtLoginName", form2.get("itbtLoginName"));
                        map.put("itbtRealName", form2.get("itbtRealName"));
                        map.put("bindPhone", form2.get("bindPhone"));

                        // Each slot is sent as a one-element list converted by
                        // ToolStringToList.ListToString, and an empty slot adds null to its list.
                        List<String> list = new ArrayList<>();
                        list.add(pictureUrls.get(0));
                        map.put("doorAll", ToolStringToList.ListToString(list));

                        List<String> list1 = new ArrayList<>();
                        list1.add(pictureUrls.get(1));
                        map.put("doorCode", ToolStringToList.ListToString(list1));

                        List<String> list2 = new ArrayList<>();
                        list2.add(pictureUrls.get(2));
                        map.put("xcPhot", ToolStringToList.ListToString(list2));

                        List<String> list3 = new ArrayList<>();
                        list3.add(pictureUrls.get(3));
                        map.put("itbtRet", ToolStringToList.ListToString(list3));

                        List<String> list4 = new ArrayList<>();
                        list4.add(pictureUrls.get(4));
                        map.put("declare", ToolStringToList.ListToString(list4));
                        // The loading dialog is closed in succError, in failure, and in both
                        // branches of success.
                        ToolAlert.loading(getContext(), "");
                        // Tag true posts to app/shop/updateORInfo.htm, and false posts to
                        // app/shop/submitORInfo.htm.
                        ToolHTTP.post(getContext(), Config.CLIENT_URL + "app/shop" + ((Boolean)v.getTag()?"/updateORInfo.htm":"/submitORInfo.htm"), map, new JSONHandler() {
                            @Override
                            public void succError() {
                                if (ToolAlert.isLoading()) ToolAlert.closeLoading();
                            }

                            @Override
                            public void success(JSONObject response) {
                                if (response.optBoolean("success")) {
                                    if (ToolAlert.isLoading()) ToolAlert.closeLoading();
                                    ToolAlert.toastSuccess(getContext(), "提交成功");
                                    // A local copy is done with once submitted, as the other forms' drafts are.
                                    ToolDbOperation.deleteSync(reportDTO, ShopOpeningReportDTO.class);
                                    // Result code 100 tells the calling activity that the report
                                    // was submitted before it closes.
                                    getContext().setResult(100);
                                    getContext().finish();
                                } else {
                                    getOperation().closeLoading();
                                    ToolAlert.toastError(getContext(), response.optString("errorMessage"));
                                }
                            }

                            @Override
                            public void failure(int statusCode, String responseBody, Throwable error) {
                                if (ToolAlert.isLoading()) ToolAlert.closeLoading();
                            }
                        });


                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AndroidDatabaseConnection conn = null;
            switch (msg.what) {
                // Matches the what value that the save button's dialog sends.
                case 2000://本身数据，本地保存
                    // The table is created before the connection opens, so the first save on a
                    // device has somewhere to write.
                    dbHelper.createTable(ShopOpeningReportDTO.class);
                    try {
                        // Auto-commit is off, so the write takes effect only at the commit below.
                        conn = new AndroidDatabaseConnection(dbHelper.getWritableDatabase(), true);
                        conn.setAutoCommit(false);
                        // Stored under the shop id, where queryOpening looks for a local copy.
                        DTO<String, String> form = (DTO<String, String>) msg.obj;
                        ShopOpeningReportDTO dto = new ShopOpeningReportDTO();
                        // Status, current node and reject reason are not set, so a reloaded draft
                        // shows no status panel.
                        dto.setApplyShopId(shopId);
                        dto.setUser_id(MApplication.gainData("userId"));
                        dto.setXcCode(form.get("xcCode"));
                        dto.setLegalPerson(form.get("legalPerson"));
                        dto.setLegalPersonPhone(form.get("legalPersonPhone"));
                        dto.setItbtLoginName(form.get("itbtLoginName"));
                        dto.setItbtRealName(form.get("itbtRealName"));
                        dto.setBindPhone(form.get("bindPhone"));
                        dto.setDoorAll(pictureUrls.get(0));
                        dto.setDoorCode(pictureUrls.get(1));
                        dto.setXcPhot(pictureUrls.get(2));
                        dto.setItbtRet(pictureUrls.get(3));
                        dto.setDeclare(pictureUrls.get(4));
                        // createOrUpdate replaces an earlier draft with the same id, so saving
                        // twice leaves one row.
                        openingReportDao.createOrUpdate(dto);
                        conn.commit(null);
                        conn.close();
                        ToolAlert.toastSuccess(getContext(), "保存成功");
                        // The screen closes after a successful save, and on failure it stays open
                        // with an error toast.
                        getContext().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToolAlert.toastError(getContext(), "保存失败：" + e.getMessage());
                        try {
                            if (conn != null) {
                                // On failure the connection is rolled back before it is closed.
                                conn.rollback(null);
                                conn.close();
                            }
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };


    /**
     * 动态表单验证
     *
     * @return
     */
    private DTO<String, String> getViewForm() {
        // ToolData.gainForm gathers the field values inside frame_root into formData. The loop
        // stops at the first key whose value is null or empty and builds the message from that
        // key's label in Config.getJoinMap, so only one missing field is reported at a time.
        String msg = null;
        DTO<String, String> formData = new DTO<>();
        formData = ToolData.gainForm(frame_root, formData);
        for (String key : formData.keySet()) {
            ToolLog.i(key + "," + formData.get(key));
            if (formData.get(key) == null || formData.get(key).isEmpty()) {
                msg = Config.getJoinMap().get(key) + "不能为空";
                break;
            }
        }
        if (msg != null) {
            ToolAlert.dialog(getContext(), "保存提示", msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            // A null return is how callers know that validation failed.
            formData = null;
        }
        return formData;
    }



    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult.
     */
    public final static int SELECT_PIC_BY_TACK_PHOTO = 1;
    public final static int SELECT_PIC_BY_PICK_PHOTO = 2;
    /**
     * Set just before the camera starts and read when the photo comes back, because the camera
     * writes to this file instead of returning data.
     */
    Uri tempUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip the upload and only reach super.
        if (resultCode == Activity.RESULT_OK) {
            String path = null;
            switch (requestCode) {
                //拍照
                case SELECT_PIC_BY_TACK_PHOTO:
                    ToolLog.i("图片地址" + tempUri.getPath());
                    // The photo is the file written at tempUri, so its path comes from that URI
                    // and not from the returned intent.
                    path = tempUri.getPath();
                    Constant.setListViewHeightBasedOnChildren(mListView);
                    break;
                //本地相册
                case SELECT_PIC_BY_PICK_PHOTO:
                    if (data == null) return;
                    Uri selectedImage = data.getData();
                    // The gallery returns a content URI, and the MediaStore DATA column of its
                    // first row gives the file path to upload.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    ToolLog.i("选择图库图片结果:" + picturePath);
                    path = picturePath;
                    Constant.setListViewHeightBasedOnChildren(mListView);
                    break;
            }
            // path is still null when the request code is neither of the two, so nothing is
            // uploaded.
            final String imgPath = path;
            if (imgPath != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("systemCode", "sihd");
                // The file goes in the uploadFile part, beside a fixed systemCode value.
                map.put("uploadFile", new File(path));

                //=================上传文本框
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_prd, null);
                final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.pb_google_styled);
                final TextView pbText = (TextView) dialogView.findViewById(R.id.pb_text);
                final AlertDialog dialog = ToolAlert.dialog(getContext(), dialogView);
                // The dialog cannot be cancelled. It closes in success or failure, after which the
                // result is known.
                dialog.setCancelable(false);

                ToolHTTP.post(getContext(), Config.CLIENT_URL + "fileupload/single.htm", map, new BinaryHandler() {
                    @Override
                    public void progress(int completeBytes, int totalBytes) {
                        ToolLog.i("进度：" + completeBytes + "-----" + totalBytes);
                        // Percent sent, truncated by the cast, for example 512000 of 2048000 bytes
                        // gives 0.25 * 100 = 25.
                        int t = (int) (completeBytes * 1.0 / totalBytes * 100);
                        pbText.setText(t + "%");
                        progressBar.setProgress(t);
                    }

                    @Override
                    public void success(Header[] headers, byte[] responseBody) {
                        ToolLog.i(new String(responseBody));
                        try {
                            JSONObject jsonObj = new JSONObject(new String(responseBody));
                            // Success is read from responseCode in the JSON body, not from the
                            // HTTP status.
                            if (jsonObj.optInt("responseCode") == 200) {
                                ToolAlert.toastSuccess(getContext(), "上传成功");
                                //返回图片保存到 image
                                pictureUrls.put(onCikIndex,jsonObj.optString("fileOnServerUrl"));
                                mAdapter.setDate(pictureUrls);
                                mAdapter.notifyDataSetChanged();
                                Constant.setListViewHeightBasedOnChildren(mListView);
                            } else {
                                ToolAlert.toastError(getContext(), "上传失败:" + jsonObj.optString("errMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToolAlert.toastError(getContext(), "上传失败:" + e.getMessage());
                        }
                        dialog.dismiss();


                    }

                    @Override
                    public void failure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                        ToolLog.i("失败：" + statusCode + "," + error.getMessage());
                        dialog.dismiss();
                        ToolAlert.toastError(getContext(), "上传失败：" + error.getMessage());
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Titles for the five rows. pos must be 0..4 or get throws, and the adapter's count of 5 keeps
     * it in range.
     */
    private String getListDate(int pos) {
        List<String> data = new ArrayList<>();
        data.add("1、门头全景");
        data.add("2、门头编号特写");
        data.add("3、小超室内照");
        data.add("4、金融实名认证截图");
        data.add("5、申明");
        return data.get(pos);
    }


    /**
     * 图片列表适配器
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Fixed at five rows, matching the five titles and pictureUrls keys 0..4.
            return 5;
        }

        /**
         * Null until setViewDate or an upload calls setDate, and getView then treats every slot as
         * empty.
         */
        private Map<Integer, String> pictures;

        public void setDate(Map<Integer, String> pictures) {
            this.pictures = pictures;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so the lookups run only once per
            // inflated view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_contract, null);
                holder.btnDel = (Button) convertView.findViewById(R.id.btnDel);
                holder.btnUp = (Button) convertView.findViewById(R.id.btnUp);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.imgName = (TextView) convertView.findViewById(R.id.imgName);
                holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.imgLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Buttons show in button and update modes and hide otherwise, the same split
            // queryOpening uses for editable.
            if (bts.isButton()) {//查看状态
                holder.btnUp.setVisibility(View.VISIBLE);
                holder.btnDel.setVisibility(View.VISIBLE);
            } else if (bts.isUpdate()) {//查看状态
                holder.btnUp.setVisibility(View.VISIBLE);
                holder.btnDel.setVisibility(View.VISIBLE);
            } else {//处于审批状态:
                holder.btnUp.setVisibility(View.GONE);
                holder.btnDel.setVisibility(View.GONE);
            }
            holder.title.setText(getListDate(position));//获取列表标题
            // The picture area shows only when this slot's key holds a URL. imgName is never set
            // here.
            if (pictures == null || pictures.get(position) == null) //获取图片数据、设置可见
                holder.imgLayout.setVisibility(View.GONE);
            else
                holder.imgLayout.setVisibility(View.VISIBLE);

            // Listeners are set again on each call, so a recycled row acts on its current
            // position.
            holder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolAlert.dialog(getContext(), "提示", "确认删除图片？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position is boxed to an Integer, the same key type used by put, and
                            // the row then redraws with its picture area hidden.
                            pictureUrls.remove(position);
                            mAdapter.setDate(pictureUrls);
                            notifyDataSetChanged();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                }
            });
            holder.btnUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before the permission request, so the later upload lands in this
                    // row.
                    onCikIndex = position;
                    // The first Runnable opens the camera-or-gallery picker and the second shows a
                    // failure alert. Which one runs depends on requestPermission.
                    requestPermission(11, new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            new Runnable() {
                                @Override
                                public void run() {
                                    BottomPopView bottomPopView = new BottomPopView(getContext(), frame_root) {
                                        @Override
                                        public void onTopButtonClick() {//拍照
                                            dismiss();
                                            ToolLog.i("缓存目录：" + ToolFile.getCachePath());
                                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // 保存照片物理位置
                                            tempUri = Uri.fromFile(new File(ToolFile.getCachePath(), System.currentTimeMillis() + ".png"));
                                            /// 这里进行判断.如果当前系统为7.0以上方式与7.0以下不同
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                                                startActivityForResult(openCameraIntent, SELECT_PIC_BY_TACK_PHOTO);
                                            } else {
                                                Uri imageUri = FileProvider.getUriForFile(
                                                        getContext(),
                                                        "com.camera_photos.fileprovider",
                                                        new File(tempUri.getPath()));
                                                openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                                startActivityForResult(openCameraIntent, SELECT_PIC_BY_TACK_PHOTO);
                                            }
                                        }

                                        @Override
                                        public void onBottomButtonClick() {//相册
                                            dismiss();
                                            // Picks from external images, and the result comes
                                            // back as SELECT_PIC_BY_PICK_PHOTO.
                                            Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            startActivityForResult(choosePictureIntent, SELECT_PIC_BY_PICK_PHOTO);
                                        }
                                    };
                                    bottomPopView.setTopText("拍照");
                                    bottomPopView.setBottomText("图库");
                                    bottomPopView.show();
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    ToolAlert.dialog(getContext(), "提示", "获取权限失败", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                                }
                            });
                }
            });

            return convertView;
        }

        class ViewHolder {
            Button btnDel;
            Button btnUp;
            TextView title;
            TextView imgName;
            LinearLayout imgLayout;
        }
    }


    ContractApprovalFormPicAdapter.OnContractApprovalFormPicClistener onClickListener = new ContractApprovalFormPicAdapter.OnContractApprovalFormPicClistener() {
        @Override
        public void Upload(int position) {

        }

        @Override
        public void Scan(int position) {

        }

        @Override
        public void Delete(int position) {

        }
    };


}
