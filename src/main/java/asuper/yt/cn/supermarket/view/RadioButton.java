/*
 * Radio button that reads the string of its value attribute once, when inflated, and hands it back
 * unchanged; it is null when the layout gives no value.
 */
package asuper.yt.cn.supermarket.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import asuper.yt.cn.supermarket.R;

/**
 * 带取值的单选按钮：布局中以 app:value 给出选中时代表的值。
 */
public class RadioButton extends android.widget.RadioButton {
    private final String value;

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioButton);
        value = a.getString(R.styleable.RadioButton_value);
        a.recycle();
    }

    public String getValue() {
        return value;
    }
}
