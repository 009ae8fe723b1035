/*
 * Passes the picker's two flags to the base listener, which decides when to call pause and resume.
 * These map to Glide's pauseRequests and resumeRequests on the application context.
 */
package asuper.yt.cn.supermarket.tools;

import asuper.yt.cn.supermarket.MApplication;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

import com.bumptech.glide.Glide;

/**
 * 图片选择器滚动时暂停、停下时恢复 Glide 的加载（应用级 RequestManager，与 GlideImageLoader 相同）。
 */
public class GlidePauseOnScrollListener extends PauseOnScrollListener {

    public GlidePauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override
    public void resume() {
        Glide.with(MApplication.gainContext()).resumeRequests();
    }

    @Override
    public void pause() {
        Glide.with(MApplication.gainContext()).pauseRequests();
    }
}
