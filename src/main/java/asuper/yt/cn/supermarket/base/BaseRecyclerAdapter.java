/*
 * Binds a list of items to RecyclerView rows that all use one layout. onCreateViewHolder inflates
 * that layout into a BaseViewHolder. onBindViewHolder attaches the optional click and long-click
 * listeners, then hands the row and its item to the subclass's convert. The adapter and its
 * callers share one backing list, and the list-changing methods only edit that list, so the caller
 * must notify the adapter afterwards for the rows to refresh.
 */
package asuper.yt.cn.supermarket.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类：每行用同一个布局，子类在 convert 中绑定数据。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected final Context context;
    private final int layoutResId;
    /**
     * The list given to the constructor is kept as it is, not copied, so the caller's own edits to
     * it show up here too.
     */
    private final List<T> data;
    private OnItemClickListner onItemClickListner;
    private OnItemLongClickListner onItemLongClickListner;

    public interface OnItemClickListner {
        void onItemClickListner(View v, int position);
    }

    public interface OnItemLongClickListner {
        void onItemLongClickListner(View v, int position);
    }

    /**
     * @param data 为 null 时使用空列表
     */
    public BaseRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseViewHolder holder, T bean);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the parent supplies layout params while RecyclerView attaches
        // the row itself.
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // set before convert, so a row listener set in convert wins
        if (onItemClickListner != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so it
                    // follows inserts and removals; it is RecyclerView.NO_POSITION (-1) for a row
                    // that is being removed.
                    onItemClickListner.onItemClickListner(v, holder.getAdapterPosition());
                }
            });
        }
        if (onItemLongClickListner != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListner.onItemLongClickListner(v, holder.getAdapterPosition());
                    // Returning true consumes the event, so no ordinary click follows the long
                    // press.
                    return true;
                }
            });
        }
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Appends to the end without notifying, so the caller must call notifyDataSetChanged or a
     * range notify afterwards.
     */
    public void addItem(List<T> items) {
        data.addAll(items);
    }

    public void clear() {
        data.clear();
    }

    /**
     * Returns the live backing list, so changes made through it reach the adapter directly.
     */
    public List<T> getAllList() {
        return data;
    }

    public void removeItem(int position) {
        data.remove(position);
    }

    public void setOnItemClickListner(OnItemClickListner listener) {
        onItemClickListner = listener;
    }

    public void setOnItemLongClickListner(OnItemLongClickListner listener) {
        onItemLongClickListner = listener;
    }
}
