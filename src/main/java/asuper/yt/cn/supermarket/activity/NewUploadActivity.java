/*
 * Edits the photo lists of a form's attachments in place. initView takes the form's sticky
 * attachment state from EventBus, and doBusiness builds one Group per attachment rule; each Group
 * adds its own row, made of a title, a grid and an add button, to the container. Each Group holds
 * the very list stored in state.photoInfos under its key, so picks and deletions change the form's
 * state directly, with no copy back. A Group's index in groups is also its gallery request code,
 * which routes picked photos back to it.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.UploadModel;
import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;
import asuper.yt.cn.supermarket.adapter.UploadAdapter;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.entity.SerMap;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 附件页：按附件规则分组显示图片，可从相册添加、删除；canUpdate 为 false 时只能查看。
 * 改动直接写入表单 model 的 sticky 状态，离开时发 SerMap 通知表单刷新。
 */
public class NewUploadActivity extends BaseActivity {

    /**
     * Shared with the form through the sticky event; it is null when no state was posted, and then
     * doBusiness stops.
     */
    private WithAttachmentModel.WithAttacnmentState<?> state;
    private boolean canUpdate;
    private LinearLayout container;
    /**
     * Indexed like state.attachmentInfos; pick and the gallery callback look Groups up by that
     * index.
     */
    private List<Group> groups = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.activity_new_upload;
    }

    @Override
    public void initView(View view) {
        canUpdate = getIntent().getBooleanExtra("canUpdate", false);
        ActionBarManager.initBackToolbar(this, canUpdate ? "上传附件" : "查看附件");
        container = (LinearLayout) view.findViewById(R.id.upload_container);
        state = EventBus.getDefault().getStickyEvent(WithAttachmentModel.WithAttacnmentState.class);
    }

    @Override
    public void doBusiness(Context mContext) {
        // Without state no Group is built, so the screen stays empty apart from its title.
        if (state == null || state.attachmentInfos == null) {
            MApplication.getToast().showErrorToast("附件信息异常");
            return;
        }
        for (int i = 0; i < state.attachmentInfos.size(); i++) {
            groups.add(new Group(i, state.attachmentInfos.get(i)));
        }
    }

    /**
     * One attachment rule: its title with the count and limits, its photos and the add button.
     */
    private class Group {
        private WithAttachmentModel.AttachmentInfo info;
        private ArrayList<PhotoInfo> photos;
        private UploadModel.PhotoNumberLimiter limiter;
        private TextView name;
        private UploadAdapter adapter;

        Group(final int index, WithAttachmentModel.AttachmentInfo info) {
            this.info = info;
            // A key with no list yet gets an empty list stored in the state first, so the list
            // this Group edits is the one the form holds.
            if (state.photoInfos.get(info.key) == null) {
                state.photoInfos.put(info.key, new ArrayList<PhotoInfo>());
            }
            photos = state.photoInfos.get(info.key);
            // A limiter stored in the state takes priority; otherwise the rule's own limits are
            // used, and that fallback is not stored back into the state.
            limiter = state.photoLimiters.get(info.key);
            if (limiter == null) {
                limiter = new WithAttachmentModel.AttachmentRuler(info);
            }
            View item = getLayoutInflater().inflate(R.layout.item_new_upload, container, false);
            name = (TextView) item.findViewById(R.id.upload_item_name);
            adapter = new UploadAdapter(NewUploadActivity.this) {
                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    View v = super.getView(i, view, viewGroup);
                    // In view-only mode the delete button is hidden on every cell, just as the add
                    // button is below.
                    v.findViewById(R.id.btnDelete).setVisibility(canUpdate ? View.VISIBLE : View.GONE);
                    return v;
                }
            };
            adapter.setOnDelItem(new UploadAdapter.onDelItem() {
                @Override
                public void onDel(int position) {
                    // The grid position equals the list index because show refills the adapter
                    // from photos in the same order.
                    photos.remove(position);
                    show();
                }
            });
            ((GridView) item.findViewById(R.id.upload_item_grid)).setAdapter(adapter);
            View add = item.findViewById(R.id.upload_item_add);
            add.setVisibility(canUpdate ? View.VISIBLE : View.GONE);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(index);
                }
            });
            container.addView(item);
            // Draws the title and grid once at creation; every later change redraws through show.
            show();
        }

        void show() {
            // With 2 photos, max 5 and min 1 the title reads name（2/5，至少1张）.
            name.setText(info.name + "（" + photos.size() + "/" + limiter.max() + "，至少" + limiter.min() + "张）");
            // The adapter is refilled from the shared list on each redraw instead of being updated
            // item by item.
            adapter.clear();
            adapter.addItem(photos);
            adapter.notifyDataSetChanged();
        }

        /**
         * Photos from the picker are local files, marked not uploaded (id 0); the rest past max are dropped.
         */
        void add(List<PhotoInfo> picked) {
            for (PhotoInfo p : picked) {
                // The size is checked before each add, so with max 5, 3 photos held and 4 picked,
                // only the first 2 are kept.
                if (photos.size() >= limiter.max()) {
                    break;
                }
                p.setPhotoId(0);
                photos.add(p);
            }
            show();
        }
    }

    private void pick(int index) {
        Group group = groups.get(index);
        // With max 5 and 5 photos held this gives 0, and an error toast is shown instead of the
        // picker.
        int remaining = group.limiter.max() - group.photos.size();
        if (remaining < 1) {
            MApplication.getToast().showErrorToast(group.info.name + "不能超过" + group.limiter.max() + "张");
            return;
        }
        // The chosen photos are left out of the picker; the request code names the group.
        GalleryFinal.openGallery(index, MApplication.initGalleryFinal(this, remaining, group.photos), new GalleryFinal.OnPickListener() {
            @Override
            public void onPicked(int requestCode, List<PhotoInfo> photos) {
                // requestCode is the Group index that was passed to openGallery.
                groups.get(requestCode).add(photos);
            }

            @Override
            public void onPickFailed(int requestCode, String msg) {
                MApplication.getToast().showErrorToast(msg);
            }
        });
    }

    @Override
    public void resume() {

    }

    /**
     * WithAttachmentModel.onEvent(SerMap) calls the form back, which redraws its attachment summary.
     */
    @Override
    public void destroy() {
        // Runs on every exit, view-only mode included, so the form is told to redraw even when
        // nothing changed.
        EventBus.getDefault().removeStickyEvent(WithAttachmentModel.WithAttacnmentState.class);
        EventBus.getDefault().post(new SerMap());
    }

    /**
     * A grid as tall as all its rows, so several fit in one scrolling page.
     */
    public static class PhotoGrid extends GridView {
        public PhotoGrid(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An AT_MOST height of Integer.MAX_VALUE >> 2 lets GridView measure all its rows; the
            // shift keeps the size below the two top bits that MeasureSpec uses for the mode.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}
