/*
 * Array adapter for Option lists that shows each option's label instead of its toString text, both
 * in the closed spinner and in its drop-down list.
 */
package asuper.yt.cn.supermarket.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import asuper.yt.cn.supermarket.model.Option;

import java.util.List;

/**
 * 下拉框适配器：条目与下拉布局的根都是 TextView，显示选项的 label。
 */
public class SpinnerAdapter extends ArrayAdapter<Option> {

    public SpinnerAdapter(Context context, int layout, List<Option> options) {
        super(context, layout, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView: the base class fills it with toString text, which
        // the next line overwrites.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getLabel());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getLabel());
        return view;
    }
}
