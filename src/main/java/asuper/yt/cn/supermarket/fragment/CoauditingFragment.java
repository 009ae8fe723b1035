/*
 * Tab page that lists the sub-buttons of one main button, identified by the id argument. refresh
 * sends that id as parentId to the model. On success the model's callback replaces the whole list;
 * on failure it toasts any non-blank message. The loading indicator is hidden in both cases.
 * Tapping a row posts that sub-button as a sticky event and then opens the missions screen, which
 * reads the event back.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.MissionsActivity;
import asuper.yt.cn.supermarket.activity.NewScreenActivity;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.base.BaseRecyclerAdapter;
import asuper.yt.cn.supermarket.base.BaseViewHolder;
import asuper.yt.cn.supermarket.entity.MainButtonSubVO;
import asuper.yt.cn.supermarket.fragment.model.CoAuditingModel;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.view.ARecycleView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 协同审核页签：列出该主按钮的子按钮，点击进入对应的任务列表
 */
public class CoauditingFragment extends BaseFragmentV4 implements NewScreenActivity.MainFragment {

    private CoAuditingModel model;
    private ARecycleView list;
    private BaseRecyclerAdapter<MainButtonSubVO> adapter;

    /**
     * The id goes into the arguments bundle, so it stays with the fragment; refresh reads it back
     * as parentId.
     */
    public static CoauditingFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        CoauditingFragment fragment = new CoauditingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        model = new CoAuditingModel(this, new ModelImpl.DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                // Hidden on success and on failure alike, which also ends a swipe refresh.
                list.hideLoading();
                if (isSuccess) {
                    // The list is cleared before adding, so repeated refreshes never duplicate
                    // rows; on a failure the old rows stay on screen.
                    adapter.clear();
                    adapter.addItem(model.getState().mainButtonSubVOs);
                    adapter.notifyDataSetChanged();
                } else if (msg != null && !msg.trim().isEmpty()) {
                    ToolAlert.toastError(getContext(), msg);
                }
            }
        });
        return R.layout.fragment_coauditing;
    }

    @Override
    public void initView(View view) {
        list = (ARecycleView) view.findViewById(R.id.coauditing_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseRecyclerAdapter<MainButtonSubVO>(getContext(), R.layout.item_coauditing, null) {
            @Override
            protected void convert(BaseViewHolder holder, MainButtonSubVO bean) {
                holder.setText(R.id.coauditing_item_title, bean.title);
            }
        };
        adapter.setOnItemClickListner(new BaseRecyclerAdapter.OnItemClickListner() {
            @Override
            public void onItemClickListner(View v, int position) {
                // MissionsModel reads this sticky sub-button to pick its list.
                EventBus.getDefault().postSticky(adapter.getAllList().get(position));
                // The event is posted before forwarding, so it is already on the bus when the
                // missions screen starts.
                getOperation().forward(MissionsActivity.class);
            }
        });
        list.setAdapter(adapter);
        list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh reloads the list for the same parentId.
                refresh();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // Initial load; later reloads come from swipes and from the main screen's calls to
        // refresh.
        refresh();
    }

    @Override
    public BaseFragmentV4 getFragment() {
        return this;
    }

    @Override
    public void refresh() {
        // The main screen calls this on every resume, possibly before the view exists.
        if (model != null && list != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("parentId", getArguments().getInt("id"));
            // The callback above receives the result, so this call returns before the list
            // changes.
            model.requestData(params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the model created in bindLayout.
        model.destroy();
    }
}
