/*
 * Wraps one row view and caches its child views by id. Each id is looked up with findViewById once
 * per row, and every setter reuses the cached view.
 */
package asuper.yt.cn.supermarket.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * RecyclerView 通用 ViewHolder，按 id 缓存子控件。
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        // A miss in findViewById stores null, which reads as absent again, so that id is searched
        // again on each call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /**
     * The view under id must be a TextView, or the cast throws.
     */
    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    /**
     * 设置子控件自身的 tag（View.setTag(Object)）
     */
    public void setTag(int id, Object tag) {
        getView(id).setTag(tag);
    }

    public void setClick(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
