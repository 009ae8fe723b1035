/*
 * A ScrollView that calls a listener's onScroll for each move event the base class consumed,
 * meaning moves that it handled as scrolling or dragging.
 */
package asuper.yt.cn.supermarket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollView extends android.widget.ScrollView {
    private OnScrollListener onScrollListener;

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The base class handles the event first, so the callback only follows moves it accepted.
        boolean consumed = super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (consumed) {
                    if (onScrollListener != null) {
                        onScrollListener.onScroll();
                    }
                }
                break;
        }
        return consumed;
    }


    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * This class only ever calls onScroll; onTop and onBottom are never invoked here.
     */
    public interface OnScrollListener {
        public void onScroll();

        public void onTop();

        public void onBottom();
    }


}
