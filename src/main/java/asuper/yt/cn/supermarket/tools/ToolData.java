/*
 * Collects form values by walking a view tree depth first. A tagged input is read and not
 * descended into, and any other ViewGroup has its children visited in order.
 */
package asuper.yt.cn.supermarket.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import asuper.yt.cn.supermarket.data.DTO;
import asuper.yt.cn.supermarket.view.RadioButton;
import asuper.yt.cn.supermarket.view.SingleSpinner;

/**
 * 表单取值。
 */
public class ToolData {

    /**
     * root 下每个 android:tag 为字符串的输入控件都是一个表单项，tag 为键：
     * EditText/TextView 取文字；RadioGroup 取选中的 view.RadioButton 的 value（未选为 ""）；
     * SingleSpinner 选中“请选择”（key 为空）时为 ""，否则取选中项的显示文字。结果填入 out 并返回。
     */
    public static DTO<String, String> gainForm(View root, DTO<String, String> out) {
        Object tag = root.getTag();
        if (tag instanceof String) {
            String key = (String) tag;
            if (root instanceof TextView) {
                out.put(key, ((TextView) root).getText().toString());
                // EditText is a TextView, so both take this branch, and any children are not
                // visited.
                return out;
            } else if (root instanceof RadioGroup) {
                // With nothing checked, the id is -1, findViewById returns null and the value is
                // "".
                View checked = root.findViewById(((RadioGroup) root).getCheckedRadioButtonId());
                out.put(key, checked instanceof RadioButton ? ((RadioButton) checked).getValue() : "");
                return out;
            } else if (root instanceof SingleSpinner) {
                SingleSpinner spinner = (SingleSpinner) root;
                out.put(key, spinner.getKey() == null || spinner.getKey().isEmpty() ? "" : spinner.getSelectedLabel());
                return out;
            }
        }
        // A ViewGroup with a non-string tag, or a tagged one of another type, is still walked
        // into.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                gainForm(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
