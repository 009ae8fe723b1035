/*
 * Static helpers that show toasts, confirmation dialogs, a single loading dialog and a dropdown
 * popup. The loading dialog is the only shared state: loading replaces any open one, closeLoading
 * dismisses and clears it, and isLoading reports whether one is showing. Each dialog and popup is
 * shown before it is returned.
 */
package asuper.yt.cn.supermarket.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import asuper.yt.cn.supermarket.R;

/**
 * 提示：Toast、对话框、等待框、弹出窗。
 */
public class ToolAlert {
    /**
     * Holds at most one loading dialog, and keeps the context it was built with until closeLoading
     * clears it.
     */
    private static Dialog loadingDialog;

    public static void toastError(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * It looks the same as toastError; only the name differs.
     */
    public static void toastSuccess(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 确认对话框：确定执行 ok，取消执行 cancel
     */
    public static AlertDialog dialog(Context context, String title, String msg,
                                     DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // Delegates to the overload below with no icon.
        return dialog(context, null, title, msg, ok, cancel);
    }

    public static AlertDialog dialog(Context context, Drawable icon, String title, String msg,
                                     DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // A button with a null listener is still shown, and tapping it just closes the dialog.
        return new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
    }

    /**
     * 只有确定按钮的提示对话框
     */
    public static AlertDialog dialog(Context context, String title, String msg, DialogInterface.OnClickListener ok) {
        // The dialog has no negative button, and a null ok only closes it.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", ok).show();
    }

    /**
     * 以 view 为内容的对话框，已显示
     */
    public static AlertDialog dialog(Context context, View view) {
        return new AlertDialog.Builder(context).setView(view).show();
    }

    /**
     * 显示不可取消的等待框，同时只有一个
     */
    public static void loading(Context context, String msg) {
        // Closing first keeps a single loading dialog alive, so a second call replaces the first
        // instead of stacking on top of it.
        closeLoading();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.loading_text)).setText(msg);
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(view);
        // Back and outside taps cannot close this dialog, so every call to loading needs a
        // matching closeLoading.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static boolean isLoading() {
        // This is false once the dialog is dismissed, even before the field is cleared.
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public static void closeLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes isLoading false and turns a second closeLoading into a
            // no-op.
            loadingDialog = null;
        }
    }

    /**
     * 在 anchor 下方（偏移 x、y）弹出 layout，点外部关闭
     */
    public static PopupWindow popwindow(Context context, View anchor, int layout, int x, int y) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        // The last argument makes the popup focusable, so it receives touches and the back key.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent background lets the outside-touch setting take effect without drawing
        // any backdrop.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor, x, y);
        return popupWindow;
    }
}
