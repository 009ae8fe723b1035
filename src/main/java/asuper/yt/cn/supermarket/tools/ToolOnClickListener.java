/*
 * Runs the subclass's onNoDoubleClick only when at least one second has passed since the last
 * click this listener instance accepted.
 */
package asuper.yt.cn.supermarket.tools;

import android.os.SystemClock;
import android.view.View;

/**
 * 防连击的点击监听：距上次生效的点击不足 1 秒的点击被忽略。
 */
public abstract class ToolOnClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 1000;
    /**
     * Starting at -1000 lets the first click through even when elapsedRealtime is still below
     * 1000.
     */
    private long lastClick = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        // elapsedRealtime counts since boot and does not change when the wall clock is set.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= MIN_INTERVAL) {
            lastClick = now;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
