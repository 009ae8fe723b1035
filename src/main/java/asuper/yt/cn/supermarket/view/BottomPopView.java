/*
 * Builds a bottom sheet in code: a white vertical column with two configurable text buttons and a
 * Cancel button, shown in a focusable PopupWindow at the bottom of the given parent view. The top
 * and bottom buttons call the subclass's abstract handlers and do not close the window themselves.
 * Cancel, a touch outside or a call to dismiss closes it.
 */
package asuper.yt.cn.supermarket.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 从底部弹出的两项选择框（如 拍照 / 图库），另有一个“取消”。子类实现两个按钮的点击。
 */
public abstract class BottomPopView {
    /**
     * Used only as the view passed to showAtLocation, so it must be attached to a window when show
     * runs.
     */
    private final View parent;
    private final PopupWindow popupWindow;
    private final TextView topButton;
    private final TextView bottomButton;

    public BottomPopView(Activity activity, View parent) {
        this.parent = parent;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // Buttons are stacked in the order added: top, bottom, then Cancel.
        topButton = addButton(content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window stays open; subclasses call dismiss when they are done.
                onTopButtonClick();
            }
        });
        bottomButton = addButton(content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomButtonClick();
            }
        });
        addButton(content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }).setText("取消");
        // Full width, with the height fitted to the three buttons; the true flag makes it
        // focusable.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent background together with outside-touchable lets a tap outside the
        // buttons dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    private static TextView addButton(LinearLayout content, View.OnClickListener listener) {
        TextView button = new TextView(content.getContext());
        // 14 dp converted to pixels, e.g. 42 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, content.getResources().getDisplayMetrics());
        button.setPadding(0, padding, 0, padding);
        button.setGravity(Gravity.CENTER);
        // Text size is in sp, so it follows the user's font scale.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.DKGRAY);
        button.setOnClickListener(listener);
        content.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return button;
    }

    public abstract void onTopButtonClick();

    public abstract void onBottomButtonClick();

    public void setTopText(String text) {
        topButton.setText(text);
    }

    public void setBottomText(String text) {
        bottomButton.setText(text);
    }

    public void show() {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
