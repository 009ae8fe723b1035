/*
 * Combines pull-to-refresh and load-on-scroll-to-end for a RecyclerView. It is built in code as a
 * SwipeRefreshLayout holding the list, with a progress spinner placed over it at bottom center. A
 * scroll listener calls loadMore once the last adapter item is on screen; loadMore sets
 * loadingMore and shows the spinner. Callers end either phase with hideLoading or
 * hideMoreProgress, and both clear the refresh spinner and the loading flag. colseLoading switches
 * further load-more calls on or off.
 */
package asuper.yt.cn.supermarket.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新、上拉加载更多的列表：SwipeRefreshLayout 包着 RecyclerView，底部一个加载更多的进度圈。
 * 列表显示到最后一项时，若允许加载更多（colseLoading(true)）且没有正在刷新或加载，就调用 loadMore()。
 */
public class ARecycleView extends FrameLayout {
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final ProgressBar moreProgress;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Starts true; colseLoading(false) stops further loads, e.g. when no more pages exist.
     */
    private boolean loadMoreOn = true;
    /**
     * Prevents calling the listener again while a load is pending; it is cleared only in
     * hideMoreProgress, directly or through hideLoading.
     */
    private boolean loadingMore;

    public ARecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        refreshLayout.addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(refreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(GONE);
        // Added after the refresh layout, so it draws on top of the list at bottom center.
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // dy 为 0 是布局后显示范围变化的通知，列表不满一屏时也由它触发
                if (dy >= 0 && rv.getChildCount() > 0 && rv.getChildAdapterPosition(rv.getChildAt(rv.getChildCount() - 1))
                        == rv.getAdapter().getItemCount() - 1) {
                    // Example: with 20 items, this fires once the child at adapter position 19 is
                    // on screen; loadMore itself drops repeat calls during one load.
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // Skipped while a refresh runs, so a page load and a reload never overlap; also skipped
        // when no listener is set.
        if (loadMoreListener == null || !loadMoreOn || loadingMore || refreshLayout.isRefreshing()) return;
        loadingMore = true;
        moreProgress.setVisibility(VISIBLE);
        loadMoreListener.loadMore();
    }

    /**
     * 与手指下拉相同：显示刷新圈并通知刷新监听（测试中无法模拟下拉动画时使用）。
     */
    public void refresh() {
        // setRefreshing does not call the refresh listener, so it is called here directly.
        refreshLayout.setRefreshing(true);
        if (refreshListener != null) refreshListener.onRefresh();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
        // Also kept in a field, because refresh has to call the listener itself.
        refreshLayout.setOnRefreshListener(listener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * 收起刷新圈；也结束正在进行的加载更多（部分页面只调用本方法收尾）。
     */
    public void hideLoading() {
        hideMoreProgress();
    }

    /**
     * 结束正在进行的加载更多，也收起刷新圈（部分页面下拉刷新后只调用本方法收尾）。
     */
    public void hideMoreProgress() {
        refreshLayout.setRefreshing(false);
        // Clearing the flag lets the next scroll to the end start another load.
        loadingMore = false;
        moreProgress.setVisibility(GONE);
    }

    /**
     * @param loadMoreOn 是否允许继续上拉加载更多
     */
    public void colseLoading(boolean loadMoreOn) {
        this.loadMoreOn = loadMoreOn;
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }
}
