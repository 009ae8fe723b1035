/*
 * Keeps adapter data in one private list that callers fill with addItem and empty with clear.
 * Neither method notifies the view, so callers must call notifyDataSetChanged after a change, as
 * NewUploadActivity's Group.show does.
 */
package asuper.yt.cn.supermarket.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，数据放在一个 List 里；子类只需实现 getView。
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    private final List<T> list = new ArrayList<>();
    private Activity activity;

    public BaseAdapter() {
    }

    public BaseAdapter(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addItem(List<T> items) {
        // Copies the references of the given items; later changes to the passed list do not reach
        // the adapter.
        list.addAll(items);
    }

    public void clear() {
        list.clear();
    }

    /**
     * Returns the live list, so changes made through it alter the adapter without notifying the
     * view.
     */
    public List<T> getAllList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are added or removed.
        return position;
    }
}
