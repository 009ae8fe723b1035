/*
 * Loads the file at path into the picker's image view through Glide, center-cropped, on the
 * application context.
 */
package asuper.yt.cn.supermarket.tools;

import android.app.Activity;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.ImageLoader;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 图片选择器用 Glide 加载缩略图。请求挂在应用级的 RequestManager 上，
 * 以便 GlidePauseOnScrollListener 能暂停/恢复它们。
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView view, int width, int height) {
        DrawableRequestBuilder<File> request = Glide.with(activity.getApplicationContext()).load(new File(path)).centerCrop();
        // The size is forced only when both dimensions are positive; otherwise Glide sizes the
        // image to the view.
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(view);
    }
}
