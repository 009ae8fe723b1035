// Stand-in for the NiceSpinner widget (org.angmarch.views): our own small code.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView that shows the chosen entry of its list. Tapping it drops the list down under it;
 * choosing an entry sets the text and tells the item click listeners its position.
 */
public class NiceSpinner extends TextView {
    private final List<String> items = new ArrayList<>();
    private final List<AdapterView.OnItemClickListener> listeners = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final ListPopupWindow popup;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(items.get(position));
                popup.dismiss();
                for (AdapterView.OnItemClickListener l : listeners) l.onItemClick(parent, view, position, id);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    /** Replaces the list; the first entry is shown as chosen. */
    public void attachDataSource(List<String> data) {
        items.clear();
        items.addAll(data);
        adapter.notifyDataSetChanged();
        setText(items.isEmpty() ? "" : items.get(0));
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listeners.add(listener);
    }
}
