/*
 * Spinner whose entries must be Option objects: each getter casts the selected item and reads one
 * field, giving an empty string when nothing is selected, while getSelectedIndex gives -1 then.
 */
package asuper.yt.cn.supermarket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import asuper.yt.cn.supermarket.model.Option;

/**
 * 单选下拉框，条目为 Option；未选中任何条目时各取值方法返回 ""。
 */
public class SingleSpinner extends Spinner {

    public SingleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSelectedIndex() {
        return getSelectedItemPosition();
    }

    public String getSelectedLabel() {
        // An entry from the adapter that is not an Option would throw ClassCastException here.
        Option option = (Option) getSelectedItem();
        return option == null ? "" : option.getLabel();
    }

    public String getSelectedValue() {
        Option option = (Option) getSelectedItem();
        return option == null ? "" : option.getValue();
    }

    public String getKey() {
        Option option = (Option) getSelectedItem();
        return option == null ? "" : option.getKey();
    }
}
