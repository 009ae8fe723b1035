/*
 * Shows a paged list of employees with names and phone numbers; tapping a row opens the phone
 * dialer with that number filled in. initList creates a PhoneListMode whose callback refreshes the
 * list, then attaches the divider, layout manager, adapter and listeners, and returns the mode;
 * initView keeps that mode and doBusiness asks it for page 1. Pull-to-refresh asks for page 1
 * again, and load-more asks for the page after the one held in the mode's state. The adapter reads
 * its rows straight from that same state.
 */
package asuper.yt.cn.supermarket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.PhoneListMode;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.entity.Phone;
import asuper.yt.cn.supermarket.entity.PhoneEntity;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolLog;
import asuper.yt.cn.supermarket.view.ARecycleView;

import java.util.HashMap;

/**
 * 通讯录
 */
public class PhoneListActivity extends BaseActivity {
    private ARecycleView mRecyclerView;
    private PhoneListMode mode;

    /**
     * Sets up the contact list in mRecyclerView and returns its model, which asks for pages.
     * PhoneListFragment shares it.
     */
    public static PhoneListMode initList(Controller controller, final Activity activity, final ARecycleView mRecyclerView) {
        // mode must exist before the adapter, which is handed it.
        final PhoneListMode mode = new PhoneListMode(controller, new ModelImpl.DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                // The load-more spinner is hidden on every result, success or failure.
                mRecyclerView.hideMoreProgress();
                if (isSuccess) {
                    ToolLog.i("成功");
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    if(mRecyclerView.getAdapter().getItemCount() == 0)
                    {
                        mRecyclerView.colseLoading(false);
                    }else {
                        // 20 is treated as the page size: an empty list and any count that is not
                        // a multiple of 20 pass false (45 rows leave remainder 5, so false), and
                        // only exact multiples such as 40 pass true.
                        if (mRecyclerView.getAdapter().getItemCount() % 20 > 0) {
                            mRecyclerView.colseLoading(false);
                        } else {
                            mRecyclerView.colseLoading(true);
                        }
                    }
                } else if (msg != null) {
                    ToolAlert.toastError(activity, msg);
                }
            }
        });
        // 创建LinearLayoutManager对象，这里使用LinearLayoutManager 是线性布局的意思
        // 可传入参数VERTICAL(纵向)和HORIZONTAL(横向)来设置滚动方向
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter holds the same mode, so getItemCount and binding see the state that the
        // callback has just reported.
        mRecyclerView.setAdapter(new RcListAdapter(activity, mode));
        setListener(mode, mRecyclerView);
        return mode;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_phone;
    }

    @Override
    public void initView(View view) {
        ActionBarManager.initBackToolbar(this, "通讯录");

        mRecyclerView = (ARecycleView) findViewById(R.id.recyclerview);
        // The activity serves both as the controller for the model and as the context for views
        // and toasts.
        mode = initList(this, this, mRecyclerView);
    }

    private static void setListener(final PhoneListMode mode, final ARecycleView mRecyclerView) {
        mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("pageNum", 1);
                mode.requestData(map);
            }
        });

        mRecyclerView.setOnLoadMoreListener(new ARecycleView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                HashMap<String, Object> map = new HashMap<>();
                // The next page follows the one in the state: a state at page 2 asks for page 3.
                map.put("pageNum", mode.getState().getPageNum() + 1);
                mode.requestData(map);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNum", 1);
        mode.requestData(map);
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    //======================= RecyclerView ====================
    private static class RcListAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private PhoneListMode mode;
        private Activity activity;

        public RcListAdapter(Activity activity, PhoneListMode mode) {
            this.activity = activity;
            this.mode = mode;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating with a null parent drops the layout params of the item's root view, so
            // onBindViewHolder sets its own.
            final View contextView = LayoutInflater.from(activity).inflate(R.layout.adapter_phone_item, null);
            return new MyViewHolder(contextView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
            // With no state, getItemCount returns 0, so this branch only guards against a state
            // set between count and bind.
            if (mode != null && mode.getState() != null) {
                final Phone phone = mode.getState().getResultObject().get(position);
                // Every row takes the full screen width from MApplication and wraps its height.
                myViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(MApplication.mScreenWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
                // Even rows get one colour and odd rows the other, so neighbouring rows alternate.
                if (position % 2 == 0) {
                    myViewHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.Cf0f0f0));
                } else {
                    myViewHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.CFFFFFF));
                }
                myViewHolder.name.setText(phone.getEmployeeName());
                myViewHolder.phone.setText(phone.getEmployeePhonenumber());
                myViewHolder.itemView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in; it does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:"+phone.getEmployeePhonenumber());
                        intent.setData(data);
                        // resolveActivity returns null when no app handles dialing, and the tap
                        // then does nothing rather than throwing.
                        if(intent.resolveActivity(activity.getPackageManager())!=null){
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mode != null && mode.getState() != null ? mode.getState().getResultObject().size() : 0;
        }

    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView name;
        TextView phone;

        public MyViewHolder(View view) {
            super(view);
            itemView = view;
            name = (TextView) view.findViewById(R.id.name);
            phone = (TextView) view.findViewById(R.id.phone);
        }
    }
}
