/*
 * Shows a paged list of workflow tasks for the sub-button the model picked up. It refreshes from
 * the first row on pull-down and on a result of 100 from the detail screen, and asks for the next
 * page on load-more. The model keeps the paging start and the accumulated mission list, and each
 * completion replaces the adapter's contents with that whole list rather than appending. Tapping a
 * row posts its Mission as a sticky event and opens MymissionActivity for a result.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.MissionsModel;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.base.BaseRecyclerAdapter;
import asuper.yt.cn.supermarket.base.BaseViewHolder;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.entity.Mission;
import asuper.yt.cn.supermarket.view.ARecycleView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 任务列表：协同审核的子按钮（待办 16、已办、知会 18）对应的任务，分页加载
 */
public class MissionsActivity extends BaseActivity {

    private MissionsModel model;
    private ARecycleView mRecyclerView;
    private BaseRecyclerAdapter<Mission> adapter;

    @Override
    public int bindLayout() {
        // The model reads the sticky sub-button posted by CoauditingFragment.
        model = new MissionsModel(this, new ModelImpl.DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                // Both the refresh spinner and the load-more spinner are stopped for every result,
                // success or not.
                mRecyclerView.hideLoading();
                mRecyclerView.hideMoreProgress();
                if (isSuccess) {
                    // The adapter is cleared and refilled with the model's full list, so earlier
                    // pages are not duplicated.
                    adapter.clear();
                    adapter.addItem(model.getState().missions);
                    adapter.notifyDataSetChanged();
                    // "to_the_end" marks a short page: nothing more to load.
                    mRecyclerView.colseLoading(!"to_the_end".equals(msg));
                } else if (msg != null && !msg.trim().isEmpty()) {
                    // A failure with a null or blank message shows no toast.
                    MApplication.getToast().showErrorToast(msg);
                }
            }
        });
        return R.layout.actcivity_tablist;
    }

    @Override
    public void initView(View view) {
        // The title comes from the sticky sub-button, with 我的任务 used when the model found none.
        ActionBarManager.initBackToolbar(this, model.getState().vo == null ? "我的任务" : model.getState().vo.title);
        mRecyclerView = (ARecycleView) view.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BaseRecyclerAdapter<Mission>(this, R.layout.layout_newmissions_item, null) {
            @Override
            protected void convert(BaseViewHolder holder, Mission bean) {
                holder.setText(R.id.newmissions_item_title, bean.originatorName + "  提交的  " + bean.name + "，当前节点：" + bean.taskDefName);
                // createTime is read as epoch milliseconds and formatted in the device's time zone
                // with a new formatter for each row.
                holder.setText(R.id.newmissions_item_date, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.createTime)));
            }
        };
        adapter.setOnItemClickListner(new BaseRecyclerAdapter.OnItemClickListner() {
            @Override
            public void onItemClickListner(View v, int position) {
                // MymissionModel reads the sticky mission; only the to-do list (16) may be audited.
                EventBus.getDefault().postSticky(adapter.getAllList().get(position));
                // canAuditing is true only when the sub-button id is 16; every other list opens
                // the detail as read-only.
                getOperation().addParameter("canAuditing", model.getState().vo.id == 16);
                getOperation().forwardForResult(MymissionActivity.class, 100);
            }
        });
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down reuses doBusiness, which resets start to 0 and ignores its context
                // argument.
                doBusiness(null);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new ARecycleView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // start is not reset here, so the model continues from its current offset.
                model.requestData(null);
            }
        });
    }

    /**
     * Loads from the first row again; the model clears its list when start is 0.
     */
    @Override
    public void doBusiness(Context mContext) {
        model.getState().start = 0;
        model.requestData(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100: a task was approved or rejected, so the list changed.
        if (resultCode == 100) {
            // Reloads from the first row so the approved or rejected task's new state is shown.
            doBusiness(this);
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        model.destroy();
    }
}
