/*
 * Lists people to hand work over to, in pages; tapping a row posts that person's entry on the
 * default EventBus and closes the screen. The SecondaryAccountModel is created in bindLayout, and
 * initView sets up the list and makes the first request through it. The model's callback ends the
 * spinners and, on a successful "get_transmit" result, refreshes the list. The adapter reads rows
 * straight from the model state's transmitVOs.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.SecondaryAccountModel;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.view.ARecycleView;

import org.greenrobot.eventbus.EventBus;

public class TransmitPeopleInfosActivity extends BaseActivity {
    private ARecycleView aRecycleView;

    @Override
    public int bindLayout() {
        // initView uses model at once, so the model has to exist before initView runs.
        model = new SecondaryAccountModel(this, new ModelImpl.DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                // Every result ends the refresh or load-more under way. Only a successful result
                // tagged "get_transmit" updates the list.
                aRecycleView.hideLoading();
                aRecycleView.hideMoreProgress();
                if (isSuccess && "get_transmit".equals(msg)) {
                    // Whether more pages can follow comes from the model state's canLoadmore flag.
                    aRecycleView.colseLoading(model.getState().canLoadmore);
                    aRecycleView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        return R.layout.activity_transmit_people;
    }

    @Override
    public void initView(View view) {
        // The layout's root view is the list itself, so the view passed in is cast directly.
        aRecycleView = (ARecycleView) view;
        ActionBarManager.initBackToolbar(this, "选择移交人员");
        aRecycleView.setOnLoadMoreListener(new ARecycleView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more calls getTransmitInfo(true, false), pull-to-refresh calls (false,
                // true), and the first load in initView calls (false, false).
                model.getTransmitInfo(true, false);
            }
        });
        aRecycleView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                model.getTransmitInfo(false, true);
            }
        });
        aRecycleView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows are inflated with a null parent, so these default params give them full
                // width and wrapped height.
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public boolean supportsPredictiveItemAnimations() {
                // Predictive item animations are turned off for this list.
                return false;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // An IndexOutOfBoundsException during layout is printed and that layout pass is
                // skipped rather than crashing.
                try {
                    //屏蔽because of RecyclerView inconsistency detected. Invalid view holder adapter positionViewHolder异常
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                // If scrolling throws, 0 is returned, meaning no distance was scrolled.
                int i = 0;
                try {
                    i = super.scrollVerticallyBy(dy, recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return i;
            }

        });
        aRecycleView.setAdapter(new TransmitPeopleInfoAdapter());
        model.getTransmitInfo(false, false);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    private SecondaryAccountModel model;

    class TransmitPeopleInfoViewHoler extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView phone;

        public TransmitPeopleInfoViewHoler(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.transmit_people_item_name);
            phone = (TextView) itemView.findViewById(R.id.transmit_people_item_phone);
        }
    }

    class TransmitPeopleInfoAdapter extends RecyclerView.Adapter<TransmitPeopleInfoViewHoler> {

        @Override
        public TransmitPeopleInfoViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_transmit_people_item, null);
            return new TransmitPeopleInfoViewHoler(v);
        }

        @Override
        public void onBindViewHolder(TransmitPeopleInfoViewHoler holder, int position) {
            holder.phone.setText(model.getState().transmitVOs.get(position).employeePhonenumber);
            holder.name.setText(model.getState().transmitVOs.get(position).employeeName);
            ((View) holder.phone.getParent()).setTag(position);
            ((View) holder.phone.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    // The chosen entry is posted on the default EventBus before the screen closes.
                    EventBus.getDefault().post(model.getState().transmitVOs.get(pos));
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // There is no null check here, so the state and its transmitVOs list must exist before
            // the adapter is first asked.
            return model.getState().transmitVOs.size();
        }
    }
}
