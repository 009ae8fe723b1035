/*
 * Keeps at most one full-screen focusable PopupWindow in a static field and closes the previous
 * one whenever a new one is set.
 */
package asuper.yt.cn.supermarket.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 全屏弹出窗，同时只有一个。
 */
public class ToolPopupWindow {
    private static PopupWindow popupWindow;

    /**
     * 用 view 建一个全屏弹出窗（先关闭上一个），由调用方 showAtLocation
     */
    public static PopupWindow set(View view) {
        destroy();
        // The true flag makes the window focusable, so it receives key events such as back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        return popupWindow;
    }

    public static void dismiss() {
        if (popupWindow != null) {
            // The reference is kept after dismiss; only destroy drops it.
            popupWindow.dismiss();
        }
    }

    public static void destroy() {
        dismiss();
        popupWindow = null;
    }
}
