/*
 * Shows a vertical list of groups from MyExpandModel, where each row holds a horizontal strip of
 * nodes with their counts. bindLayout creates the callback and the model, initView attaches the
 * outer adapter, and doBusiness and refresh request data with a null parameter map. The outer
 * adapter picks a nine-patch background for each row by its position and records the background's
 * padding in listBgPadding, which the inner layout managers read to size each node cell at a
 * quarter of the padded width. Tapping a node whose count is positive opens TabListActivity with
 * step, title, group_id and isDelete, and refresh also posts a MainRefresh event to EventBus.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.AddNewClientActivity;
import asuper.yt.cn.supermarket.activity.NewScreenActivity;
import asuper.yt.cn.supermarket.activity.TabListActivity;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.entity.MyExpandVo;
import asuper.yt.cn.supermarket.fragment.model.MyExpandModel;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.view.ARecycleView;

import org.greenrobot.eventbus.EventBus;

public class MyExpandFragment extends BaseFragmentV4 implements NewScreenActivity.MainFragment {
    /**
     * On completion the loading indicator is hidden; a failure shows a toast only when the message
     * is not blank.
     */
    private ModelImpl.DataRequestCallback dataReadyCallBack;
    private MyExpandModel model;
    private ARecycleView mainRecyclerView;
    /**
     * 列表背景的内边距
     */
    private Rect listBgPadding;
    private ImageView banner;
    private ARecycleView list;

    public static MyExpandFragment newInstance() {
        return new MyExpandFragment();
    }

    @Override
    public int bindLayout() {
        dataReadyCallBack = new ModelImpl.DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                mainRecyclerView.hideLoading();//数据请求完成之后，设置刷新图标的显示
                if (isSuccess) {
                    mainRecyclerView.getAdapter().notifyDataSetChanged();
                } else if (msg != null && !msg.trim().isEmpty()) {
                    ToolAlert.toastError(getContext(), msg);
                }
            }
        };


        // Created in bindLayout so that initView can hand it to the outer adapter.
        model = new MyExpandModel(this, dataReadyCallBack);
        return R.layout.fragment_myexpand;
    }

    @Override
    public void initView(View view) {
        mainRecyclerView = (ARecycleView) view.findViewById(R.id.myexpand_list);
        mainRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mainRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mainRecyclerView.setAdapter(new MyExpandFragment.ScreenMainRecyclerAdapter(model));



    }

    /**
     * Every selected item, whatever its id, opens AddNewClientActivity and is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        getOperation().forward(AddNewClientActivity.class);
        return true;
    }


    @Override
    public void doBusiness(Context mContext) {
        // The model is called with null parameters both here and in refresh.
        model.requestData(null);
    }


    /**
     * 主布局适配器(每一条)
     */
    private class ScreenMainRecyclerAdapter extends RecyclerView.Adapter<MainViewHolder> {
        private MyExpandModel model;

        public ScreenMainRecyclerAdapter(MyExpandModel model) {
            this.model = model;
        }

        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View content = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_screen_item, null);
            return new MainViewHolder(content);
        }

        @Override
        public void onBindViewHolder(final MainViewHolder holder, final int position) {
            if (model != null && model.getState() != null) {
                final MyExpandVo item = model.getState().items.get(position);
                //判断不同的布局
                if (getItemCount() == 1) {
                    holder.itemView.setBackgroundResource(R.mipmap.screen_list_single);
                } else if (position == 0) {
                    holder.itemView.setBackgroundResource(R.mipmap.screen_list_top);
                } else if (position == getItemCount() - 1) {
                    holder.itemView.setBackgroundResource(R.mipmap.screen_list_bottom);
                } else {
                    holder.itemView.setBackgroundResource(R.mipmap.screen_list_mid);
                }
                // The cast requires each of these mipmaps to be a nine-patch; getPadding writes
                // its padding into a fresh listBgPadding.
                NinePatchDrawable rowBackground = (NinePatchDrawable) holder.itemView.getBackground();
                listBgPadding = new Rect();
                rowBackground.getPadding(listBgPadding);

                holder.title.setText(item.groupZnName);
                // Only the first entry of the array from getTitleRes is used, as the title's left
                // icon. setBounds is needed because setCompoundDrawables draws using the
                // drawable's existing bounds.
                int[] res = MyExpandModel.getTitleRes(item.id);
                Drawable drawable = getResources().getDrawable(res[0]);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.title.setCompoundDrawables(drawable, null, null, null);
                // A new inner adapter is made on each bind so that the strip shows this group's
                // nodes.
                holder.list.setAdapter(new ScreenMainSubRecyclerAdapter(position - 1, item));

            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the model has state.
            return model == null || model.getState() == null ? 0 : model.getState().items.size();
        }
    }

    private class MainViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView list;

        public MainViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.main_screen_item_title);
            list = (RecyclerView) itemView.findViewById(R.id.main_screen_item_list);
            if (list != null) {
                // The inner items are inflated without a parent, so the RecyclerView asks for
                // default params, and this override sets the cell width. For example, a screen
                // 1080 px wide with 20 px padding on each side gives (1080 − 40) / 4 = 260 px;
                // with no padding recorded it gives 270 px.
                list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                        int w;
                        if (listBgPadding != null) {
                            w = (MApplication.mScreenWidth
                                    - listBgPadding.left - listBgPadding.right) / 4;
                        } else {
                            w = (MApplication.mScreenWidth) / 4;
                        }
                        return new RecyclerView.LayoutParams(w, RecyclerView.LayoutParams.MATCH_PARENT);
                    }
                });
                list.setItemAnimator(new DefaultItemAnimator());
            }
        }
    }

    /**
     * 功能布局适配器
     */
    private class ScreenMainSubRecyclerAdapter extends RecyclerView.Adapter<MainSubViewHolder> {
        private MyExpandVo item;

        public ScreenMainSubRecyclerAdapter(int index, MyExpandVo item) {

            this.item = item;
        }

        @Override
        public MainSubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View content = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_screen_subitem, null);
            return new MainSubViewHolder(content);
        }

        @Override
        public void onBindViewHolder(MainSubViewHolder holder, final int position) {
            // A null item or a null nodes list leaves the holder unbound.
            if (item != null && item.nodes != null) {
                final MyExpandVo.MyExpandSub subItem = item.nodes.get(position);
                if (subItem != null) {
                    holder.number.setText(subItem.num + "");
                    holder.name.setText(subItem.nodeZnName);
                    holder.icon.setImageResource(MyExpandModel.getBackgroundRes(subItem.nodeEnName));
                    // A count below 1 makes the number INVISIBLE, which keeps its space in the
                    // layout.
                    if (subItem.num < 1) {
                    holder.number.setVisibility(View.INVISIBLE);
                    } else {
                    holder.number.setVisibility(View.VISIBLE);
                    }
                    // The position is stored in the tag so that the click handler reads the index
                    // the holder was last bound to.
                    holder.itemView.setTag(position);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() != null) {
                                final Integer i = (Integer) v.getTag();
                                // Only nodes with a positive count navigate; taps on other nodes
                                // do nothing.
                                if (item.nodes.get(i).num > 0) {
                                    getOperation().addParameter("step", item.nodes.get(i).nodeEnName);
                                    // For group id 4 the title is the node name alone; for other
                                    // groups it is the group name followed by the node name.
                                    if (item.id == 4) {
                                        getOperation().addParameter("title", item.nodes.get(i).nodeZnName);
                                    } else {
                                        getOperation().addParameter("title", item.groupZnName+ item.nodes.get(i).nodeZnName);
                                    }
                                    getOperation().addParameter("group_id",item.id);
                                    getOperation().addParameter("isDelete",item.nodes.get(i).isDelete);
                                    //需要传递信息的跳转
                                    getOperation().forward(TabListActivity.class);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return item == null || item.nodes == null ? 0 : item.nodes.size();
        }
    }

    private class MainSubViewHolder extends RecyclerView.ViewHolder {
        public TextView number;
        public TextView name;
        public ImageView icon;

        public MainSubViewHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.main_screen_subitem_num);
            // Marquee scrolling runs only when the TextView is single-line and selected, which is
            // why setSingleLine and setSelected follow.
            number.setEllipsize(TextUtils.TruncateAt.MARQUEE);//跑马灯效果
            number.setMarqueeRepeatLimit(-1);//-1表示无限循环
            number.setSingleLine(true);
            number.setSelected(true);
            number.setFocusable(true);
            number.setFocusableInTouchMode(true);

            name = (TextView) itemView.findViewById(R.id.main_screen_subitem_title);
            icon = (ImageView) itemView.findViewById(R.id.main_screen_subitem_icon);
        }
    }

    @Override
    public BaseFragmentV4 getFragment() {
        // Lets NewScreenActivity reach this fragment through the MainFragment interface.
        return this;
    }

    @Override
    public void refresh() {
        // The event below is posted whether or not model exists, so the other pages refresh even
        // when this one cannot request.
        if (model != null) {
            model.requestData(null);
        }
        // 刷新其他页面
        EventBus.getDefault().post(new NewScreenActivity.MainRefresh() {
        });
    }

}
