/*
 * Shows images full screen on a black background in a ViewPager, loading each page with Glide from
 * a URL prefix plus a relative path. The container and every page image share this view's click
 * handler, so a tap anywhere calls the close listener. What closing means is left to that
 * listener.
 */
package asuper.yt.cn.supermarket.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 全屏看大图：左右滑动切换图片，点击任意处关闭（回调 OnGalleryCloseListener）。
 */
public class Gallery extends FrameLayout implements View.OnClickListener {
    private final ViewPager pager;
    private OnGalleryCloseListener closeListener;

    public Gallery(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Handles taps on areas not covered by a page image.
        setOnClickListener(this);
    }

    public void setOnGalleryCloseListener(OnGalleryCloseListener listener) {
        closeListener = listener;
    }

    /**
     * @param images    图片的相对路径
     * @param urlPrefix 拼在每个路径前的图片服务器地址
     */
    public void setImages(final Context context, final ArrayList<String> images, final String urlPrefix) {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Reads the list passed to setImages each time it is asked.
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own ImageView, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each image gets the same handler, since the image consumes the tap before the
                // container sees it.
                image.setOnClickListener(Gallery.this);
                container.addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // No separator is added, e.g. prefix "p/" and path "a/1.jpg" load "p/a/1.jpg".
                Glide.with(context).load(urlPrefix + images.get(position)).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // ViewPager removes pages that are off screen here, and Glide loads them again
                // when they return.
                container.removeView((View) object);
            }
        });
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // Call after setImages; before an adapter is set, the pager has no pages to select.
        pager.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing.
        if (closeListener != null) closeListener.onClose();
    }

    public interface OnGalleryCloseListener {
        void onClose();
    }
}
