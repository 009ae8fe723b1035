/*
 * Builds per-key photo attachment state from a result object, a JSON object or a server request,
 * hands it to an upload screen, and uploads the photos still held only on the device. The loaders
 * fill attachmentInfos, photoLimiters and photoInfos in the shared state, all keyed by
 * AttachmentInfo.key. gotoSelectAttachment posts that state as a sticky EventBus event for
 * NewUploadActivity, and a later SerMap event triggers onLoadActivityResult. checkImgs validates
 * photo counts, and uploadImg compresses and uploads photos with id 0, then marks them id 1 and
 * stores the server paths. The constructor registers the instance with EventBus, so destroy must
 * run to unregister it.
 */
package asuper.yt.cn.supermarket.activity.model;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ProgressBar;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.activity.NewUploadActivity;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.entity.ImgUploading;
import asuper.yt.cn.supermarket.entity.SerMap;
import asuper.yt.cn.supermarket.fragment.model.JoinModel;
import asuper.yt.cn.supermarket.https.BinaryHandler;
import asuper.yt.cn.supermarket.https.JSONHandler;
import asuper.yt.cn.supermarket.tools.ToolFile;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import asuper.yt.cn.supermarket.tools.ToolImageOptimizer;
import asuper.yt.cn.supermarket.tools.ToolLog;
import asuper.yt.cn.supermarket.tools.ToolReflection;
import asuper.yt.cn.supermarket.tools.ToolStringToList;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * T is the type held in state.data; every rule, limiter and photo list lives in the shared state
 * object created by the constructor.
 */
public abstract class WithAttachmentModel<T> extends ModelImpl<WithAttachmentModel.WithAttacnmentState<T>> {

    /**
     * Name of the rule list, used both as a JSON key and as a declared Java field read and written
     * by reflection.
     */
    private static final String KEY_ATTCHMENTINFOS = "fileRule";

    /**
     * Kept so a SerMap event can call onLoadActivityResult after the upload screen reports back.
     */
    private WithAttachmentCallBack withAttachmentCallBack;

    private WithAttachmentModel<T> share;

    /**
     * onComplete receives null when requestAttachmentInfo succeeds and an error text when it
     * fails; through the constructor it receives the success message.
     */
    public interface WithAttachmentCallBack {
        void onComplete(String error);

        void onLoadActivityResult();
    }

    /**
     * The same instance is posted to the upload screen, so changes made there are seen here
     * without copying.
     */
    public static class WithAttacnmentState<G> {
        /**
         * Names the per-user cache subfolder that uploadImg deletes after a successful upload.
         */
        public String uniqueType = "default";

        /**
         * Filled only by genGroupInfo; the dealWithResult loaders leave it as it was.
         */
        public SparseArray<Boolean> groupInfo = new SparseArray<>();
        public List<AttachmentInfo> attachmentInfos = new ArrayList<>();

        /**
         * Photo id 0 marks a local photo; uploadImg switches it to 1 and swaps in the server path
         * once uploaded.
         */
        public Map<String, ArrayList<PhotoInfo>> photoInfos = new HashMap<>();

        public Map<String, UploadModel.PhotoNumberLimiter> photoLimiters = new HashMap<>();

        public G data;

        /**
         * Empty hook, called from the model's destroy before super.destroy.
         */
        public void destroy() {
        }
    }

    /**
     * One attachment kind; min and max stay text as received and are parsed only by
     * AttachmentRuler.
     */
    public static class AttachmentInfo implements Serializable {
        public String max;
        public String min;
        public String key;
        public String name;
        public String des;
    }

    /**
     * Parses the limits once, and any unparseable or null value becomes 0. For example " 2 " gives
     * 2 and "1.9" gives 1, because intValue truncates. A null max gives 0, so any count above zero
     * then fails check.
     */
    public static class AttachmentRuler implements UploadModel.PhotoNumberLimiter {

        private int min = 0;
        private int max = 0;

        private AttachmentInfo info;

        public AttachmentRuler(AttachmentInfo info) {
            this.info = info;
            try {
                min = new BigDecimal(info.min.trim()).intValue();
            } catch (Exception e) {
                min = 0;
            }
            try {
                max = new BigDecimal(info.max.trim()).intValue();
            } catch (Exception e) {
                max = 0;
            }
        }

        @Override
        public boolean check(String key, int number) {
            if (number < min) {
                MApplication.getToast().showErrorToast(info.name + "不能少于" + min + "张");
            }
            if (number > max) {
                MApplication.getToast().showErrorToast(info.name + "不能超过" + max + "张");
            }
            return number >= min && number <= max;
        }

        @Override
        public int max() {
            return max;
        }

        @Override
        public int min() {
            return min;
        }
    }

    /**
     * A successful request forwards its message to callBack.onComplete, and a failure toasts its
     * message only if it is non-null. A fresh state is created before registering, so EventBus
     * deliveries never see a null state.
     */
    public WithAttachmentModel(Controller controller, final WithAttachmentCallBack callBack) {
        super(controller, new DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                if (isSuccess) {
                    callBack.onComplete(msg);
                } else if (msg != null) {
                    MApplication.getToast().showErrorToast(msg);
                }
            }
        });
        withAttachmentCallBack = callBack;
        state = new WithAttacnmentState<T>();
        EventBus.getDefault().register(this);
    }

    /**
     * Same as the two-argument form with no local fallback for the rules.
     */
    public void dealWithResult(Object result) {
        dealWithResult(result, null);
    }

    /**
     * Reads the rules from a JSON string stored under fileRule; a missing key or bad JSON leaves
     * an empty list. Limiters are rebuilt from scratch, but photoInfos is not cleared, so lists
     * for keys missing from the new rules remain.
     */
    public void dealWithJSONResult(JSONObject result) {
        try {
            String fileRuleJson = result.getString(KEY_ATTCHMENTINFOS);
            state.attachmentInfos = ToolGson.getGson().fromJson(fileRuleJson, new TypeToken<List<AttachmentInfo>>() {
            }.getType());
        } catch (Exception e1) {
            state.attachmentInfos = new ArrayList<>();
        }
        if (state.attachmentInfos != null) {
            state.photoLimiters.clear();
            for (int i = 0; i < state.attachmentInfos.size(); i++) {
                state.photoLimiters.put(state.attachmentInfos.get(i).key, new AttachmentRuler(state.attachmentInfos.get(i)));

                String value = null;
                try {
                    // getString throws when the key is absent, which leaves value null and the key
                    // with an empty list.
                    value = result.getString(state.attachmentInfos.get(i).key);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                ArrayList<PhotoInfo> photoinfos = new ArrayList<>();
                state.photoInfos.put(state.attachmentInfos.get(i).key, photoinfos);
                if (value == null || value.trim().isEmpty() || "null".equals(value)) {
                    continue;
                }
                // values starting with "L" are a serialized list of uploaded paths
                if (value.startsWith("L")) {
                    List<Object> photopaths = ToolStringToList.StringToList(value);
                    for (Object path : photopaths) {
                        PhotoInfo photoinfo = new PhotoInfo();
                        photoinfo.setPhotoPath(path.toString());
                        // Id 1 marks these paths as already on the server, so uploadImg skips
                        // them.
                        photoinfo.setPhotoId(1);
                        photoinfos.add(photoinfo);
                    }
                } else {
                    // Any other value is a JSON array of PhotoInfo that replaces the empty list
                    // just stored; a parse exception here is not caught and leaves the method.
                    ArrayList<PhotoInfo> parsedPhotos = ToolGson.get().fromJson(value, new TypeToken<ArrayList<PhotoInfo>>() {
                    }.getType());
                    state.photoInfos.put(state.attachmentInfos.get(i).key, parsedPhotos);
                }
            }
        }
    }

    public void rerangeAttachment() {

    }

    /**
     * On success the result array rebuilds the groups. If "success" is false, or the request
     * fails, the previous lists are kept and an error text is passed to the callback.
     */
    public void requestAttachmentInfo(Map<String, Object> params, final WithAttachmentCallBack callBack) {
        // The server answer decides whether the groups are rebuilt; the callback is optional and
        // null-checked in each branch.
        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_GET_JOIN_ATTACHMENT, params, new JSONHandler() {
            @Override
            public void success(JSONObject response) {
                if (response.optBoolean("success")) {
                    // A missing resultObject gives null, genGroupInfo then changes nothing, and
                    // the callback still reports success.
                    JSONArray res = response.optJSONArray("resultObject");
                    // an array of groups, each an array of AttachmentInfo objects
                    genGroupInfo(res);
                    if (callBack != null) {
                        callBack.onComplete(null);
                    }
                } else {
                    // genGroupInfo(null) is a no-op, so the previous lists stay while the error is
                    // reported.
                    succError();
                }
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable e) {
                // A transport failure also leaves every list untouched.
                if (callBack != null) {
                    callBack.onComplete("加载附件信息出错");
                }
            }

            @Override
            public void succError() {
                genGroupInfo(null);
                if (callBack != null) {
                    callBack.onComplete("加载附件信息出错");
                }
            }
        });
    }

    /**
     * Rebuilds the flat rule list, group marks and limiters, but keeps photoInfos so photos
     * already chosen for a key survive a re-request. For groups [[A,B],[C]] the list becomes A,B,C
     * and groupInfo marks indexes 1 and 2. An empty first group marks index -1.
     */
    private void genGroupInfo(JSONArray jsonArray) {
        if (state != null && jsonArray != null) {
            getState().attachmentInfos.clear();
            getState().groupInfo.clear();
            state.photoLimiters.clear();
            int length = jsonArray.length();
            if (jsonArray != null)
                for (int i = 0; i < length; i++) {
                    JSONArray group = jsonArray.optJSONArray(i);
                    if (group != null) {
                        int groupLength = group.length();
                        for (int j = 0; j < groupLength; j++) {
                            try {
                                // optString turns each JSON object element into text for Gson; a
                                // null or bad element throws and is dropped by the empty catch
                                // below.
                                AttachmentInfo attachmentInfo = ToolGson.get().fromJson(group.optString(j), AttachmentInfo.class);
                                state.photoLimiters.put(attachmentInfo.key, new AttachmentRuler(attachmentInfo));
                                JSONObject savedData = null;
                                // Only a JoinModel subclass supplies saved data, read from its own
                                // state's data object.
                                if (this instanceof JoinModel) {
                                    savedData = ((JoinModel) this).getState().data.data;
                                }
                                // Saved values fill only keys that have no list yet, so current
                                // selections are never overwritten.
                                if (state.photoInfos.get(attachmentInfo.key) == null) {
                                    state.photoInfos.put(attachmentInfo.key, new ArrayList<PhotoInfo>());
                                    if (savedData != null && savedData.has(attachmentInfo.key)) {
                                        // A missing or null entry yields "", which leaves the new
                                        // list empty.
                                        String photoValue = savedData.optString(attachmentInfo.key, "");
                                        ArrayList<PhotoInfo> photos = new ArrayList<>();
                                        if (photoValue.startsWith("L")) {
                                            List<Object> photopaths = ToolStringToList.StringToList(photoValue);
                                            for (Object path : photopaths) {
                                                PhotoInfo photoinfo = new PhotoInfo();
                                                photoinfo.setPhotoPath(path.toString());
                                                photoinfo.setPhotoId(1);
                                                photos.add(photoinfo);
                                            }
                                        } else if (!photoValue.trim().isEmpty()) {
                                            photos = ToolGson.get().fromJson(photoValue, new TypeToken<ArrayList<PhotoInfo>>() {
                                            }.getType());
                                        }
                                        // Gson returns null for the text "null", so this keeps
                                        // every key mapped to a real list.
                                        if (photos == null) {
                                            photos = new ArrayList<>();
                                        }
                                        state.photoInfos.put(attachmentInfo.key, photos);
                                    }
                                }
                                // Added last, so an element that threw earlier is never listed,
                                // though its limiter may already be stored.
                                getState().attachmentInfos.add(attachmentInfo);
                            } catch (Exception e1) {

                            }
                        }
                        // marks the last attachment index of this group
                        getState().groupInfo.put(getState().attachmentInfos.size() - 1, true);
                        // carry photos from the old ID card key over to the new one if it is empty
                        ArrayList<PhotoInfo> oldPhotos = state.photoInfos.get("corporateIdentityCard");
                        // Runs after each group; the copy is a new list, so later edits to one key
                        // do not change the other.
                        ArrayList<PhotoInfo> newPhotos = state.photoInfos.get("legalIdCardPhoto");
                        if (oldPhotos != null && oldPhotos.size() > 0 && (newPhotos == null || newPhotos.size() < 1)) {
                            ArrayList<PhotoInfo> copiedPhotos = new ArrayList<>();
                            copiedPhotos.addAll(oldPhotos);
                            state.photoInfos.put("legalIdCardPhoto", copiedPhotos);
                        }
                    }
                }
        }
    }

    /**
     * getDeclaredField sees only fields declared on the result's own class, so a field from a
     * superclass counts as missing and gives an empty list. If no rules are found and local JSON
     * is given, that JSON is parsed and written back into the result, so later reads of it carry
     * the rules.
     */
    public void dealWithResult(Object result, String local) {
        try {
            Field field = result.getClass().getDeclaredField(KEY_ATTCHMENTINFOS);
            field.setAccessible(true);
            state.attachmentInfos = (List<AttachmentInfo>) field.get(result);
        } catch (Exception e1) {
            state.attachmentInfos = new ArrayList<>();
        }
        // Gson returns null for the text "null", which skips the loop below entirely.
        if ((state.attachmentInfos == null || state.attachmentInfos.size() < 1) && local != null) {
            state.attachmentInfos = ToolGson.getGson().fromJson(local, new TypeToken<List<AttachmentInfo>>() {
            }.getType());
            try {
                Field field = result.getClass().getDeclaredField(KEY_ATTCHMENTINFOS);
                field.setAccessible(true);
                // Write-back failures are ignored; the parsed rules still drive this load.
                field.set(result, state.attachmentInfos);
            } catch (Exception e1) {
            }
        }
        if (state.attachmentInfos != null) {
            state.photoLimiters.clear();
            for (int i = 0; i < state.attachmentInfos.size(); i++) {
                state.photoLimiters.put(state.attachmentInfos.get(i).key, new AttachmentRuler(state.attachmentInfos.get(i)));

                // Each photo value is read from the result field named by the rule key and handled
                // as text.
                Object value = ToolReflection.getValue(result, state.attachmentInfos.get(i).key);
                ArrayList<PhotoInfo> photoinfos = new ArrayList<>();
                state.photoInfos.put(state.attachmentInfos.get(i).key, photoinfos);
                // As in the JSON variant, the text "null" is skipped like a missing or blank value.
                if (value == null || value.toString().trim().isEmpty() || "null".equals(value.toString())) {
                    continue;
                }
                // Same list-of-paths rule as the JSON variant, with every entry marked as
                // uploaded.
                if (value.toString().startsWith("L")) {
                    List<Object> photopaths = ToolStringToList.StringToList(value.toString());
                    for (Object path : photopaths) {
                        PhotoInfo photoinfo = new PhotoInfo();
                        photoinfo.setPhotoPath(path.toString());
                        photoinfo.setPhotoId(1);
                        photoinfos.add(photoinfo);
                    }
                } else {
                    // Otherwise the text is a JSON array of PhotoInfo, replacing the empty list.
                    ArrayList<PhotoInfo> parsedPhotos = ToolGson.get().fromJson(value.toString(), new TypeToken<ArrayList<PhotoInfo>>() {
                    }.getType());
                    state.photoInfos.put(state.attachmentInfos.get(i).key, parsedPhotos);
                }
            }
        }
    }

    public void gotoSelectAttachment(boolean canUpdate) {
        // Sticky posting lets the activity, which subscribes only after it starts, still receive
        // the state.
        EventBus.getDefault().postSticky(state);
        Intent i = new Intent(controller.getContext(), NewUploadActivity.class);
        i.putExtra("canUpdate", canUpdate);
        controller.getContext().startActivity(i);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SerMap map) {
        // Any SerMap event on the main thread triggers the callback; its contents are not read.
        withAttachmentCallBack.onLoadActivityResult();
    }

    /**
     * Collects every photo with id 0 under a key built from the rule key and index. Photo 2 of
     * "shopPhoto" becomes "shopPhoto&2", mapped to its path in one map and to its PhotoInfo in the
     * other. The server answers with these keys, which is how uploaded paths find their photos.
     */
    public void uploadImg(final AlertDialog alertDialog, final ProgressBar progressBar, final TextView textView) {
        final HashMap<String, Object> uploadMap = new HashMap<>();
        final HashMap<String, PhotoInfo> uploadMapReWrite = new HashMap<>();
        if (state.attachmentInfos == null) {
            // Without rules there is nothing to match photos to, so the call ends with a failure.
            onComlete("附件信息异常", false);
        } else {
            for (int i = 0; i < state.attachmentInfos.size(); i++) {
                for (int j = 0; j < state.photoInfos.get(state.attachmentInfos.get(i).key).size(); j++) {
                    // photo id 0 marks a local photo not uploaded yet
                    if (state.photoInfos.get(state.attachmentInfos.get(i).key).get(j).getPhotoId() == 0) {
                        String key = state.attachmentInfos.get(i).key + "&" + j;
                        uploadMap.put(key, state.photoInfos.get(state.attachmentInfos.get(i).key).get(j).getPhotoPath());
                        uploadMapReWrite.put(key, state.photoInfos.get(state.attachmentInfos.get(i).key).get(j));
                    }
                }
            }
            if (uploadMap.size() < 1) {
                // Nothing new to send, so success is reported at once and no dialog is shown.
                onComlete("upload_img", true);
            } else {
                // The bar first counts images during compression and is later reset to byte totals
                // by the upload progress.
                progressBar.setMax(uploadMap.size());
                textView.setText("正在处理图片(0/" + uploadMap.size() + ")");
                alertDialog.show();
                ToolImageOptimizer.optimizeImageAsync(uploadMap, new ToolImageOptimizer.OptimizerCallBack() {
                    @Override
                    public void onComplete() {
                        if (controller != null) {

                            // Added only once optimization has completed, and sent along with the
                            // image entries.
                            uploadMap.put("systemCode", "sihd");
                            textView.setText("正在上传图片");
                            ToolHTTP.upload(controller.getContext(), Config.CLIENT_URL + "fileupload/multi.htm", uploadMap, new BinaryHandler() {
                                @Override
                                public void progress(int bytesWritten, int totalSize) {
                                    progressBar.setMax(totalSize);
                                    progressBar.setProgress(bytesWritten);
                                    // The label update is queued through the progress bar's post.
                                    progressBar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            textView.setText("正在上传图片");
                                        }
                                    });
                                }

                                @Override
                                public void success(Header[] headers, byte[] binaryData) {
                                    if (controller != null) {
                                        ToolLog.i(new String(binaryData));
                                        Gson gson = new Gson();
                                        String body = new String(binaryData);
                                        ImgUploading imgUploading = gson.fromJson(body, ImgUploading.class);
                                        // A responseCode of 200 marks success; the body is parsed
                                        // into ImgUploading.
                                        if (imgUploading.getResponseCode() == 200) {
                                            progressBar.setProgress(progressBar.getMax());
                                            textView.setText("上传成功");
                                            Set<String> keyset = imgUploading.getFileUrls().keySet();
                                            for (String key : keyset) {
                                                // Marking id 1 makes these photos count as uploaded
                                                // on the next call.
                                                uploadMapReWrite.get(key).setPhotoId(1);
                                                Log.d("dbg", imgUploading.getFileUrls().get(key).toString());
                                                String path = String.valueOf(imgUploading.getFileUrls().get(key));
                                                // The URL value's string form may be list-like, so
                                                // brackets are stripped: "[a/b.jpg]" becomes
                                                // "a/b.jpg".
                                                if (path.startsWith("[")) {
                                                    path = path.substring(1);
                                                }
                                                if (path.endsWith("]")) {
                                                    path = path.substring(0, path.length() - 1);
                                                }
                                                uploadMapReWrite.get(key).setPhotoPath(path);


                                            }
                                            // Removes the per-user cache folder for this
                                            // uniqueType only after all paths are rewritten.
                                            File file = new File(controller.getContext().getApplicationContext().getCacheDir() + "/" + MApplication.gainData("userId") + "/" + state.uniqueType);
                                            ToolFile.deleteDir(file);
                                            onComlete("upload_img", true);

                                        } else {
                                            // On a non-200 code no completion is reported and the
                                            // photos keep id 0, so a retry sends them again.
                                            MApplication.getToast().showErrorToast(imgUploading.getErrMsg() == null ? "未知错误" : imgUploading.getErrMsg());
                                        }
                                        alertDialog.dismiss();
                                    }
                                }

                                @Override
                                public void failure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    alertDialog.dismiss();
                                    // The throwable's message becomes the failure text.
                                    onComlete(e.getMessage(), false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // A compression error only dismisses the dialog and shows a toast; no
                        // completion is reported.
                        alertDialog.dismiss();
                        MApplication.getToast().showErrorToast(msg);
                    }

                    @Override
                    public void onProgress(int current, int total) {
                        // Compression progress uses the image count set as the bar's maximum
                        // above.
                        textView.setText("正在处理图片(" + current + "/" + total + ")");
                        progressBar.setProgress(current);
                    }
                });
            }
        }
    }

    @Override
    public final void destroy() {
        EventBus.getDefault().unregister(this);
        state.destroy();
        super.destroy();
    }

    /**
     * Stops at the first failing rule, so only that rule's toast shows. With min 1 and max 3, an
     * empty list returns false. Keys without a limiter are skipped, and null rules count as valid.
     */
    public boolean checkImgs() {
        if (state.attachmentInfos != null) {
            for (int i = 0; i < state.attachmentInfos.size(); i++) {
                UploadModel.PhotoNumberLimiter limiter = state.photoLimiters.get(state.attachmentInfos.get(i).key);
                if (limiter != null && !limiter.check(null, state.photoInfos.get(state.attachmentInfos.get(i).key).size())) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }
}
