/*
 * Shows a paged list of newly assigned missions for the logged-in employee, fetched from the
 * server into a recycler view. initView wires pull-to-refresh, which resets to page 1, and
 * load-more, which asks for the current startPage, to doBusiness. doBusiness posts the employee
 * id, page number and page size, then appends the parsed rows through the adapter. The startPage
 * field is the only paging state: page 1 clears the list first, and a full page moves it forward.
 * Tapping a row opens the detail screen for a result, and a result code of 100 reloads from page
 * 1.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.base.BaseRecyclerAdapter;
import asuper.yt.cn.supermarket.base.BaseViewHolder;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import asuper.yt.cn.supermarket.view.ARecycleView;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewMissionsActivity extends BaseActivity {

    /**
     * Next page number to request, starting at 1; it advances only after a full page arrives.
     */
    private int startPage = 1;
    private int pageSize = 10;
    /**
     * Handed to the adapter once at construction; later updates go through the adapter's clear and
     * addItem, not through this field.
     */
    private List<NewMission> newMissions = new ArrayList<>();

    private ARecycleView mRecyclerView;

    @Override
    public int bindLayout() {
        return R.layout.actcivity_tablist;
    }

    @Override
    public void initView(View view) {
        mRecyclerView = (ARecycleView) view.findViewById(R.id.recyclerview);
        ActionBarManager.initBackToolbar(this,"新任务");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // doBusiness casts getAdapter() back to NewMissionAdapter, so another adapter type here
        // would throw ClassCastException there.
        mRecyclerView.setAdapter(new NewMissionAdapter(this,R.layout.layout_newmissions_item,newMissions));

        mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting before the request makes the success handler clear the old rows
                // instead of appending to them.
                startPage = 1;
                doBusiness(null);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new ARecycleView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // startPage is left unchanged, because the success handler has already moved it
                // past the last full page.
                doBusiness(null);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("employeeId", MApplication.gainData("userId"));
        params.put("pageNum", startPage);
        params.put("pageSize", pageSize);
        // The page is requested with employeeId taken from the stored userId, plus pageNum and
        // pageSize.
        ToolHTTP.post(this, Config.CLIENT_URL+ Config.URL_NEW_MISSION_LIST,params,new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                return !NewMissionsActivity.this.isDestroyed();
            }

            @Override
            public void success(JSONObject response) {
                // The loading indicator is hidden on every outcome: here on success, and in
                // failure and succError below.
                mRecyclerView.hideLoading();
                // A response whose success is false, or one with no resultObject, leaves both the
                // rows and startPage as they were.
                if(response.optBoolean("success")) {
                    JSONObject res = response.optJSONObject("resultObject");
                    if(res!=null){
                        if(startPage==1){
                            ((NewMissionAdapter)mRecyclerView.getAdapter()).clear();
                            // On a first page, colseLoading(true) turns load-more back on after an
                            // earlier short page switched it off.
                            mRecyclerView.colseLoading(true);
                        }

                        List<NewMission> newMissionList = new ArrayList<>();
                        try {
                            // The "data" value is read as a string and parsed into NewMission
                            // objects; a parse exception gives an empty list, which then counts as
                            // a short page and closes loading.
                            newMissionList = ToolGson.getGson().fromJson(res.optString("data"), new TypeToken<List<NewMission>>() {
                            }.getType());

                        }catch (Exception e){
                            newMissionList = new ArrayList<>();
                        }
                        // Gson yields null for a missing or empty "data" value
                        if(newMissionList==null){
                            newMissionList = new ArrayList<>();
                        }
                        ((NewMissionAdapter)mRecyclerView.getAdapter()).addItem(newMissionList);
                        // The whole list is redrawn, not just the appended range.
                        mRecyclerView.getAdapter().notifyDataSetChanged();

                        // A short page means the server has no more rows, so load-more is switched
                        // off. Only a full page advances startPage. With pageSize 10, a page of 10
                        // rows moves startPage to 2, and a page of 7 closes loading.
                        if(newMissionList.size()<pageSize){
                            mRecyclerView.colseLoading(false);
                        }else{
                            startPage++;
                        }
                    }
                }
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable e) {
                // startPage is not changed on failure, so the next refresh or load-more asks for
                // the same page again.
                mRecyclerView.hideLoading();
            }

            @Override
            public void succError() {
                mRecyclerView.hideLoading();
            }
        });
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen is opened with request code 100. A result code of 100 from it reloads
        // the list from page 1.
        if (resultCode == 100) {
            // 重新加载列表状态
            startPage = 1;
            doBusiness(getContext());
        }
    }

    private class NewMissionAdapter extends BaseRecyclerAdapter{

        public NewMissionAdapter(Context context, int layoutResId, List datas) {
            super(context, layoutResId, datas);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object bean){
            NewMission newMission = (NewMission)bean;
            // updaterName fills the first slot and shopkeeperName the second; a null field prints
            // as "null".
            String title = String.format("%1$s  给您分配了  %2$s，请跟进",newMission.updaterName,newMission.shopkeeperName);
            // franchiseeTime is read as epoch milliseconds, and a missing value stays 0, which
            // formats as the epoch date in the device time zone.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(newMission.franchiseeTime));
            holder.setText(R.id.newmissions_item_title,title);
            holder.setText(R.id.newmissions_item_date,date);
            // The bean goes into the view's tag, so the click listener reads the item bound to
            // this view when it is tapped.
            holder.itemView.setTag(bean);
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    NewMission newMission = (NewMission)v.getTag();
                    if(newMission!=null){
                        // The mission id is the only parameter passed to the detail screen.
                        getOperation().addParameter("id",newMission.id);
                        getOperation().forwardForResult(NewMissionDetailActivity.class,100);
                    }
                }
            });
        }
    }

    /**
     * Gson fills these public fields by matching JSON keys to field names, and absent keys keep
     * their defaults of null or 0. Only id, franchiseeTime, updaterName and shopkeeperName are
     * read in this activity.
     */
    public class NewMission{

        public String id;
        public long franchiseeTime;

        public String shopId;
        public String shopCityCode;
        public String shopCountryCode;
        public String shopProvincesCode;
        public String shopCity;
        public String shopName;
        public String salesman;
        public String salesmanId;
        public String isRead;
        public String isFranchisee;

        public long createTime;
        public String shopCountry;
        public String shopProvinces;
        public String shopAddress;
        public String shopkeeperName;
        public String shopkeeperMobile;
        public String applySteup;
        public String remark;
        public long updateTime;
        public String createrId;
        public String createrName;
        public String updaterId;
        public String updaterName;
        public String customSource;
        public String customSourceCode;
        public String hasJoinScore;
        public String createTimeStart;
        public String createTimeEnd;
    }
}
