/*
 * Shows a ranked list of expansion counts in one of three list types, chosen by the FIRMTYPE
 * argument (0, 1 or 2), and loads it page by page through FirmRankingModel. initView hands the
 * model to the adapter, so bindLayout, which creates the callback and model, must run before
 * initView. The first load, pull-to-refresh, load-more and the popup choice all go through doPost,
 * using a URL built by initStu. The isAll flag, set from the popup, picks both the *Total
 * endpoints and which count field the adapter shows, so every change reloads from page 1. The
 * adapter reads rows straight from the model's state, and the callback's notifyDataSetChanged
 * redraws the list after each successful response.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.FirmRankingModel;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.entity.FirmRanking;
import asuper.yt.cn.supermarket.entity.Ranking;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.view.ARecycleView;

import java.util.HashMap;

/**
 * Description:动态推广排行
 */
public class FirmRankingFragment extends BaseFragmentV4 implements View.OnClickListener{
    /**
     * Opens the month/total popup on click; its text is replaced with the chosen option.
     */
    private TextView firmBtn;
    private TextView memberName;
    /**
     * memberName and ziStud are column headers whose visibility (and ziStud's text) initStu sets
     * on every request to match firmType.
     */
    private TextView ziStud;
    /**
     * 表格
     */
    private TableRow tableRow;
    /**
     * 列表类型
     */
    private int firmType;
    /**
     * 累计本月
     */
    private boolean isAll=false;

    /**
     * Holds the paged state (rows and page number) that the callback, load-more and the adapter
     * all read.
     */
    private FirmRankingModel model;
    private ARecycleView mRecyclerView;
    private RecyclerView.LayoutManager linearLayoutManager;
    private AllFirmRankingAdapter adapter;
    private ModelImpl.DataRequestCallback callback;


    /**
     * Stores the type under the key FIRMTYPE, which initView reads back; pass 0, 1 or 2.
     */
    public static FirmRankingFragment newInstance(int FIRMTYPE) {
        Bundle args = new Bundle();
        args.putInt("FIRMTYPE", FIRMTYPE);
        FirmRankingFragment fragment=new FirmRankingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        // Both progress indicators are stopped whatever the outcome; on failure only a toast is
        // shown and the list keeps its old rows.
        callback = new ModelImpl.DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                mRecyclerView.hideMoreProgress();
                mRecyclerView.hideLoading();
                if (isSuccess) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    // The row count is tested against multiples of 5: 10 rows pass true to
                    // colseLoading, while 7 rows or 0 rows pass false.
                    if (model.getState().getRows().size() != 0 && model.getState().getRows().size() % 5 == 0) {
                        mRecyclerView.colseLoading(true);
                    } else {
                        mRecyclerView.colseLoading(false);
                    }
                } else {
                    ToolAlert.toastError(getContext(), msg);
                }
            }
        };

        // Created here rather than in initView because initView passes this model into the
        // adapter.
        model = new FirmRankingModel(this,callback);

        return R.layout.fragment_allfirm_ranking;
    }

    @Override
    public void initView(View view) {
        // Without a FIRMTYPE key, getInt returns 0, which gives the subsidiary list.
        firmType=getArguments().getInt("FIRMTYPE");
        mRecyclerView = (ARecycleView) view.findViewById(R.id.recyclerview);
        firmBtn= (TextView) view.findViewById(R.id.firmBtn);
        memberName= (TextView) view.findViewById(R.id.memberName);
        ziStud= (TextView) view.findViewById(R.id.ziStud);
        tableRow= (TableRow) view.findViewById(R.id.tableRow);

        linearLayoutManager= new LinearLayoutManager(getContext());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter=new AllFirmRankingAdapter(model,firmType);

        mRecyclerView.setAdapter(adapter);
        setListener();

    }

    /**
     * 列表状态 0子公司  1人员  2分组
     * @return
     */
    private String initStu(int firmType){

        // Besides returning the URL this changes header visibility, which is why it is called on
        // every request. The URL is CLIENT_URL plus a path picked by firmType and isAll; for
        // example, type 1 with isAll true gives the devPersonnelRankingTotal path. An unknown type
        // returns "" and leaves the headers untouched.
        String url="";
        switch (firmType){
            case 0:
                ziStud.setVisibility(View.VISIBLE);
                ziStud.setText("子公司");
                memberName.setVisibility(View.GONE);
                url=  Config.CLIENT_URL +(isAll? "app/achievement/subsidiaryRankingTotal.htm":"app/achievement/subsidiaryRanking.htm");
                break;
            case 1:
                ziStud.setVisibility(View.VISIBLE);
                ziStud.setText("所在子公司");
                memberName.setVisibility(View.VISIBLE);
                url=  Config.CLIENT_URL +(isAll? "app/achievement/devPersonnelRankingTotal.htm":"app/achievement/devPersonnelRanking.htm");
                break;
            case 2:
                memberName.setVisibility(View.VISIBLE);
                ziStud.setVisibility(View.GONE);
                url= Config.CLIENT_URL +(isAll? "app/achievement/findBySubsidiaryIdTotal.htm":"app/achievement/findBySubsidiaryId.htm");
                break;
            default:
                break;
        }
        return url;
    }
    private void setListener(){
        mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1 with the URL for the current isAll setting.
                doPost(1,initStu(firmType));
            }
        });
        mRecyclerView.setOnLoadMoreListener(new ARecycleView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The next page is derived from the page number stored in the model, so it depends
                // on the model updating that number after each load.
                doPost(model.getState().getPageNum() + 1,initStu(firmType));
            }
        });
        firmBtn.setOnClickListener(this);
    }
    @Override
    public void doBusiness(Context mContext) {
        doPost(1,initStu(firmType));
    }

    private void doPost(int page,String url) {
        // The model receives the endpoint under URL and the page under start; only type 2 adds
        // subsidiaryId, taken from the application's stored companyId value.
        HashMap<String, Object> map = new HashMap<>();
        map.put("URL", url);
        map.put("start", page);
        if(firmType==2){
            map.put("subsidiaryId", MApplication.gainData("companyId"));
        }
        model.requestData(map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.firmBtn:
                // The popup is shown against tableRow with zero offsets; a new popup and listener
                // are built on each click.
                final PopupWindow popupWindow= ToolAlert.popwindow(getContext(),tableRow,R.layout.popup_firmranking_item,0,0);
                final RadioGroup rg= (RadioGroup) popupWindow.getContentView().findViewById(R.id.ra_group);
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The popup is dismissed first, then the label and isAll are updated, and
                        // the list reloads from page 1 with the new endpoint. An id other than
                        // radio1 or radio2 still triggers a reload, with isAll unchanged.
                        group.check(checkedId);
                        popupWindow.dismiss();
                        switch (checkedId){
                            case R.id.radio1:
                                firmBtn.setText("本月拓展");
                                isAll=false;
                                break;
                            case R.id.radio2:
                                firmBtn.setText("累计拓展");
                                isAll=true;
                                break;
                        }
                        doPost(1,initStu(firmType));

                    }
                });
                break;
        }

    }

    /**
     * Binds rows from the model's state, using the model and type passed in from initView.
     */
    private class AllFirmRankingAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private FirmRankingModel mode;
        private int firmTepe;

        public AllFirmRankingAdapter(FirmRankingModel mode,int firmTepe) {
            super();
            this.mode = mode;
            this.firmTepe=firmTepe;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_allfirm_ranking_item, null);
            return new MyViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The guard checks the outer model while the reads use mode; both refer to the same
            // object given in initView.
            if (FirmRankingFragment.this.model!=null&&FirmRankingFragment.this.model.getState()!=null) {
                Ranking rank = mode.getState().getRows().get(position);
                holder.name.setText(rank.getDevPersonnel());
                holder.rank.setText("NO." + rank.getPankNum());
                // isAll is read at bind time, so after a toggle the rows redrawn by
                // notifyDataSetChanged show the other count.
                if(isAll){
                    holder.num.setText(rank.getDevCountTotal()+"家");
                }else {
                    holder.num.setText(rank.getDevCountMonth()+"家");
                }
                holder.ziName.setText(rank.getSubsidiaryName());

                // The item was inflated without a parent, so it has no layout params; explicit
                // params make each row span the full screen width.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(MApplication.mScreenWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
                // Each case only turns fields visible; nothing is hidden here.
                switch (firmTepe){
                    case 0:
                        holder.ziName.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.name.setVisibility(View.VISIBLE);
                        holder.ziName.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.name.setVisibility(View.VISIBLE);
                        break;
                }
                // Positions 0–2 show the medal images ic_perform_1 to ic_perform_3, hide the rank
                // text and use black and red colours; all later rows show "NO." plus the rank in
                // grey. Because holders are recycled, every branch sets the same views, so a
                // holder reused from a top-three row is reset.
                switch (position){
                    case 0:
                        holder.img_peifrom.setVisibility(View.VISIBLE);
                        holder.img_peifrom.setImageDrawable(getResources().getDrawable(R.drawable.ic_perform_1));
                        holder.rank.setVisibility(View.GONE);
                        holder.name.setTextColor(getResources().getColor(R.color.C000000));
                        holder.num.setTextColor(getResources().getColor(R.color.CE11F1F));
                        holder.ziName.setTextColor(getResources().getColor(R.color.CE11F1F));
                        break;
                    case 1:
                        holder.img_peifrom.setVisibility(View.VISIBLE);
                        holder.img_peifrom.setImageDrawable(getResources().getDrawable(R.drawable.ic_perform_2));
                        holder.rank.setVisibility(View.GONE);
                        holder.name.setTextColor(getResources().getColor(R.color.C000000));
                        holder.num.setTextColor(getResources().getColor(R.color.CE11F1F));
                        holder.ziName.setTextColor(getResources().getColor(R.color.CE11F1F));
                        break;
                    case 2:
                        holder.img_peifrom.setVisibility(View.VISIBLE);
                        holder.img_peifrom.setImageDrawable(getResources().getDrawable(R.drawable.ic_perform_3));
                        holder.rank.setVisibility(View.GONE);
                        holder.name.setTextColor(getResources().getColor(R.color.C000000));
                        holder.num.setTextColor(getResources().getColor(R.color.CE11F1F));
                        holder.ziName.setTextColor(getResources().getColor(R.color.CE11F1F));
                        break;
                    default:
                        holder.img_peifrom.setVisibility(View.GONE);
                        holder.rank.setVisibility(View.VISIBLE);
                        holder.name.setTextColor(getResources().getColor(R.color.C999999));
                        holder.num.setTextColor(getResources().getColor(R.color.C999999));
                        holder.ziName.setTextColor(getResources().getColor(R.color.C999999));
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reads the row count directly from the model state that the callback refreshes.
            return mode.getState().getRows().size();
        }
    }


    private class MyViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView rank;
        TextView name;
        TextView num;
        TextView ziName;
        ImageView img_peifrom;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.rank = (TextView) itemView.findViewById(R.id.tv_rank);
            this.name = (TextView) itemView.findViewById(R.id.tv_name);
            this.num = (TextView) itemView.findViewById(R.id.tv_num);
            this.ziName = (TextView) itemView.findViewById(R.id.tv_ziName);
            this.img_peifrom = (ImageView) itemView.findViewById(R.id.img_peifrom);

        }
    }



}
