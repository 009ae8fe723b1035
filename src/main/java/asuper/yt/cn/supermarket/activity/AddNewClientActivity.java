/*
 * Collects a new shop client's form, region and photos, then either stores it locally as a
 * ClientInfoDetail through ToolDbOperation or posts it to the back end. The model's state owns the
 * client object (joinVO) and the photo list under the one key "pictures". initView registers that
 * single attachment rule in the state so the model can pick and upload photos. Submitting takes
 * two steps: submit validates and starts the upload, and the model's "upload_img" completion calls
 * commit, which posts the formData kept by submit. Region names live on the client object, not in
 * the form, so save, submit and commit read them from there.
 */
package asuper.yt.cn.supermarket.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.AddNewModel;
import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.data.DTO;
import asuper.yt.cn.supermarket.entity.ClientInfoDetail;
import asuper.yt.cn.supermarket.https.JSONHandler;
import asuper.yt.cn.supermarket.tools.Constant;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolData;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import asuper.yt.cn.supermarket.tools.ToolStringToList;
import asuper.yt.cn.supermarket.view.AddressSelectWindow;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 新增客户：填写店铺信息和照片，保存为本地草稿（step1）或提交后台。
 * 从 TabListActivity 打开草稿时带 client（ClientInfoDetail），表单由草稿填充，保存即更新草稿。
 */
public class AddNewClientActivity extends BaseActivity {

    /**
     * Required form fields: the view tag (also the request key) and the name shown when empty.
     */
    private static final String[][] REQUIRED = {{"shopName", "店铺名称"}, {"legalpersonName", "法人姓名"},
            {"phoneNumber", "联系电话"}, {"shopAddress", "店铺地址"}};
    /**
     * One key serves three uses: the attachment rule key, the key of the state's photo map, and
     * the request parameter name in commit.
     */
    private static final String PHOTO_KEY = "pictures";

    private AddNewModel model;
    private ClientInfoDetail client;
    /**
     * Decides whether a successful submit also deletes the local row this screen was opened from.
     */
    private boolean isDraft;
    private View form;
    private TextView region;
    private TextView photosText;
    private AlertDialog uploadDialog;
    private ProgressBar uploadProgress;
    private TextView progressTextView;
    /**
     * Kept between submit and commit, because commit runs later from the upload callback and posts
     * these values.
     */
    private DTO<String, String> formData;

    @Override
    public int bindLayout() {
        // onLoadActivityResult runs after the photo picker returns, and showPhotos refreshes the
        // count from the state's list.
        model = new AddNewModel(this, new WithAttachmentModel.WithAttachmentCallBack() {
            @Override
            public void onComplete(String msg) {
                // The new photos are uploaded and carry their server paths now.
                if ("upload_img".equals(msg)) {
                    commit();
                }
            }

            @Override
            public void onLoadActivityResult() {
                showPhotos();
            }
        });
        return R.layout.activity_add_new_client;
    }

    @Override
    public void initView(View view) {
        ActionBarManager.initBackToolbar(this, "新增客户");
        form = view.findViewById(R.id.add_client_form);
        region = (TextView) view.findViewById(R.id.add_client_region);
        photosText = (TextView) view.findViewById(R.id.add_client_photos_text);
        ClientInfoDetail draft = (ClientInfoDetail) getIntent().getSerializableExtra("client");
        isDraft = draft != null;
        if (isDraft) {
            // The draft replaces the model's empty joinVO, so region picks, save and commit all
            // act on the opened draft object.
            model.getState().data.joinVO = draft;
        }
        // client and the state's joinVO are the same object, so setters through either name are
        // seen by both.
        client = model.getState().data.joinVO;

        // One fixed attachment rule: up to 9 shop photos, none required.
        WithAttachmentModel.AttachmentInfo info = new WithAttachmentModel.AttachmentInfo();
        info.key = PHOTO_KEY;
        info.name = "店铺照片";
        // The limits are given as strings, as the AttachmentInfo fields take them.
        info.min = "0";
        info.max = "9";
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        model.getState().attachmentInfos.add(info);
        model.getState().groupInfo.put(0, true);
        model.getState().photoLimiters.put(PHOTO_KEY, new WithAttachmentModel.AttachmentRuler(info));
        // The same list instance is put into the state before draft photos are added, so the
        // photos appended below are visible through the state as well.
        model.getState().photoInfos.put(PHOTO_KEY, photos);

        if (isDraft) {
            ((TextView) view.findViewById(R.id.add_client_shop_name)).setText(draft.getShopName());
            ((TextView) view.findViewById(R.id.add_client_legal_person)).setText(draft.getLegalpersonName());
            ((TextView) view.findViewById(R.id.add_client_phone)).setText(draft.getPhoneNumber());
            ((TextView) view.findViewById(R.id.add_client_address)).setText(draft.getShopAddree());
            ((TextView) view.findViewById(R.id.add_client_location)).setText(draft.getLocationAddress());
            region.setText(regionText());
            // A draft keeps its local photo paths as one serialized list; they are not uploaded yet.
            List<Object> paths = draft.getPictures() == null || draft.getPictures().isEmpty() ? null
                    : ToolStringToList.StringToList((String) draft.getPictures().get(0));
            if (paths != null) {
                for (Object path : paths) {
                    PhotoInfo photo = new PhotoInfo();
                    photo.setPhotoPath(path.toString());
                    photo.setPhotoId(0);
                    photos.add(photo);
                }
            }
        }
        // Runs for new clients as well, showing a count of 0.
        showPhotos();

        // The upload dialog is built once, hidden, and handed to the model for each upload.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_prd, null);
        uploadProgress = (ProgressBar) dialogView.findViewById(R.id.pb_google_styled);
        progressTextView = (TextView) dialogView.findViewById(R.id.pb_text);
        uploadDialog = ToolAlert.dialog(this, dialogView);
        uploadDialog.setCancelable(false);
        // dismiss keeps the dialog hidden; the model receives it along with the progress views on
        // each upload.
        uploadDialog.dismiss();
    }

    @Override
    public void doBusiness(Context mContext) {
        region.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressSelectWindow.show(region, getContext(), new AddressSelectWindow.RegionSelectedListener() {
                    @Override
                    public void onRegionSelect(AddressSelectWindow.Region r) {
                        // Called once per level: province "2", city "3", county "4".
                        switch (r.regionType) {
                            case "2":
                                client.setProvinceName(r.regionName);
                                client.setCityName(null);
                                client.setCountyName(null);
                                break;
                            case "3":
                                client.setCityName(r.regionName);
                                client.setCountyName(null);
                                break;
                            case "4":
                                client.setCountyName(r.regionName);
                                break;
                        }
                        region.setText(regionText());
                    }
                });
            }
        });
        findViewById(R.id.add_client_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.gotoSelectAttachment(true);
            }
        });
        findViewById(R.id.add_client_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.add_client_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private String regionText() {
        // Joins the three names with no separator; after a province-only pick only the province
        // name is shown.
        return Constant.restNull(client.getProvinceName()) + Constant.restNull(client.getCityName()) + Constant.restNull(client.getCountyName());
    }

    private void showPhotos() {
        photosText.setText("店铺照片：" + model.getState().photoInfos.get(PHOTO_KEY).size() + "张");
    }

    private List<String> photoPaths() {
        List<String> paths = new ArrayList<>();
        for (PhotoInfo photo : model.getState().photoInfos.get(PHOTO_KEY)) {
            paths.add(photo.getPhotoPath());
        }
        return paths;
    }

    /**
     * Keeps the form as a local draft of the signed-in user; it then counts under step1.
     */
    private void save() {
        // The form is read through ToolData.gainForm into a DTO, and nothing is validated here, so
        // a draft may be saved with empty fields. The form's "shopAddress" value goes into
        // setShopAddree.
        DTO<String, String> data = ToolData.gainForm(form, new DTO<String, String>());
        client.setShopName(data.get("shopName"));
        client.setLegalpersonName(data.get("legalpersonName"));
        client.setPhoneNumber(data.get("phoneNumber"));
        client.setShopAddree(data.get("shopAddress"));
        client.setLocationAddress(data.get("locationAddress"));
        // The signed-in user's id is stored on the draft alongside the form fields.
        client.setUser_id(MApplication.gainData("userId"));
        List<Object> pictures = new ArrayList<>();
        // The paths are serialized into one string stored as the only element, which is the shape
        // initView reads back.
        pictures.add(ToolStringToList.ListToString(photoPaths()));
        client.setPictures(pictures);
        try {
            ToolDbOperation.getClientDao().createOrUpdate(client);
        } catch (SQLException e) {
            // On a database error the screen stays open with its input, and no result is set.
            ToolAlert.toastError(this, "保存失败");
            return;
        }
        ToolAlert.toastSuccess(this, "保存成功");
        // Result 100 tells the opening screen that its list changed.
        setResult(100);
        finish();
    }

    /**
     * Checks the form, then uploads the new photos; the form is posted from the "upload_img" result.
     */
    private void submit() {
        formData = ToolData.gainForm(form, new DTO<String, String>());
        // The fields are checked in REQUIRED order and the first empty one stops the submit. For
        // example, a filled shop name with an empty legal person name shows 请填写法人姓名.
        for (String[] field : REQUIRED) {
            if (TextUtils.isEmpty(formData.get(field[0]))) {
                MApplication.getToast().showErrorToast("请填写" + field[1]);
                return;
            }
        }
        // The county must be set, and because a higher-level pick clears it, a full three-level
        // pick is needed.
        if (TextUtils.isEmpty(client.getCountyName())) {
            MApplication.getToast().showErrorToast("请选择所在地区");
            return;
        }
        // The upload starts only when checkImgs accepts the photos. Posting then waits for the
        // model's "upload_img" callback.
        if (model.checkImgs()) {
            model.uploadImg(uploadDialog, uploadProgress, progressTextView);
        }
    }

    private void commit() {
        // Copies formData, so the extra keys added here do not change the map kept for a repeated
        // submit.
        HashMap<String, Object> params = new HashMap<String, Object>(formData);
        params.put("employeeId", MApplication.gainData("userId"));
        params.put("provinceName", client.getProvinceName());
        params.put("cityName", client.getCityName());
        params.put("countyName", client.getCountyName());
        // This runs after the upload, so it reads the paths the model left in the same photo list.
        params.put(PHOTO_KEY, ToolStringToList.ListToString(photoPaths()));
        ToolAlert.loading(this, "正在提交");
        ToolHTTP.post(this, Config.CLIENT_URL + Config.URL_ADD_CLIENT, params, new JSONHandler() {
            @Override
            public void success(JSONObject response) {
                ToolAlert.closeLoading();
                // A submitted draft is no longer a draft.
                if (isDraft) {
                    // The draft row is removed only after the server accepts it. A new client
                    // never had a row, so there is nothing to delete.
                    ToolDbOperation.deleteSync(client, ClientInfoDetail.class);
                }
                ToolAlert.toastSuccess(getContext(), "提交成功");
                setResult(100);
                finish();
            }

            @Override
            public void failure(int statusCode, String responseString, Throwable throwable) {
                // On failure only the loading dialog closes; the form and formData stay, so the
                // user can submit again.
                ToolAlert.closeLoading();
            }

            @Override
            public void succError() {
                ToolAlert.closeLoading();
            }
        });
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        model.destroy();
    }
}
