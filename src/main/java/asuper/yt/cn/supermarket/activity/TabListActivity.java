/*
 * Shows one list of records chosen by the "step" extra of the launching Intent, either read from
 * local database tables or fetched page by page from the server. initView sets up the
 * RecyclerView, the adapter, the row click handling and one shared confirm popup. doBusiness then
 * fills the adapter and sets FRAGMENT_TYPE, and MyRecyAdapter.convert binds each row by that type.
 * The to-bottom and recover buttons on a row either rewrite is_bottom in the local table and rerun
 * doBusiness, or call doOrder, which posts to the server and reloads page 1. Long-pressing a row
 * slides in a delete panel; lastShowDeleteContainer and lastDeleteShowPosition track the open
 * panel across row recycling.
 */
package asuper.yt.cn.supermarket.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.base.BaseBean;
import asuper.yt.cn.supermarket.base.BaseRecyclerAdapter;
import asuper.yt.cn.supermarket.base.BaseViewHolder;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.entity.ClientInfoDetail;
import asuper.yt.cn.supermarket.entity.Client;
import asuper.yt.cn.supermarket.entity.Contract;
import asuper.yt.cn.supermarket.entity.MerchantJoinScoretableVO;
import asuper.yt.cn.supermarket.entity.MyClient;
import asuper.yt.cn.supermarket.entity.SubsidyLocalVO;
import asuper.yt.cn.supermarket.https.JSONHandler;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import asuper.yt.cn.supermarket.tools.ToolLog;
import asuper.yt.cn.supermarket.view.ARecycleView;

import com.google.gson.Gson;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TabListActivity extends BaseActivity {
    private MyRecyAdapter adapter;
    /**
     * Confirm button of the single shared popup. Each tap on to-bottom or recover replaces its
     * click listener, so it always acts on the row tapped last.
     */
    private View confirmButton;
    /**
     * Popup message text, set again by every to-bottom or recover tap before the popup shows.
     */
    private TextView confirmContent;
    /**
     * Taken from the Intent extra "group_id", 0 when absent. It is added to every item-click
     * forward; the step2, step3 and step5 branches then add group_id again with the row's own
     * groupId.
     */
    private int groupid;
    /**
     * Delete panel view that was slid in last. The long-press handler slides it out when another
     * row is pressed, and dismissContainer slides it out after a delete.
     */
    private View lastShowDeleteContainer;
    private RecyclerView.LayoutManager linearLayoutManager;
    private ARecycleView mRecyclerView;
    private PopupWindow popupWindow;
    /**
     * List key from the Intent. "step1", "step2", "step3" and "step5" load from local tables, and
     * any other value is sent to the server as applySteup. It also picks the isover value passed
     * on item click.
     */
    private String step;
    private String title;
    private int FRAGMENT_TYPE = 0;
    /**
     * Layout position of the row whose delete panel is open, or -1 when none is open. convert
     * shows the panel only on the row at this position.
     */
    private int lastDeleteShowPosition = -1;
    /**
     * This holds the next page number to request on load-more, not a row count;
     * pages are always 10 rows. After page 1 returns 10 rows it becomes 2, and a short page leaves
     * it unchanged.
     */
    private int nextPage = 1;
    private boolean isFirstIn = true;
    /**
     * True for the local-table steps. getRestClient then only hides the loading footer, so
     * pull-to-refresh and load-more never reach the server for those lists.
     */
    private boolean isFromLocal = false;
    /**
     * Decides whether rows can show their to-bottom and recover buttons. It is set from the
     * "isDelete" extra and forced true for step1 to step5.
     */
    private boolean canBottom = false;
    /**
     * One shared instance, attached to every row's cancel button when the row is long-pressed.
     */
    private View.OnClickListener itemDeleteCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TabListActivity.this.onItemDeleteCancelClick(v);
        }
    };
    /**
     * One shared instance, attached to every row's delete button when the row is long-pressed.
     */
    private View.OnClickListener itemDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TabListActivity.this.onItemDeleteClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.actcivity_tablist;
    }

    @Override
    public void initView(View view) {
        // doBusiness and the click handlers branch on step, so step must be read here before they
        // run.
        this.step = getIntent().getStringExtra("step");
        this.groupid = getIntent().getIntExtra("group_id", 0);
        String isDelete = getIntent().getStringExtra("isDelete");
        // Only the exact string "YES" turns this on; null or any other value leaves canBottom
        // false.
        this.canBottom = "YES".equals(isDelete);
        // The inner progress bar stays on until stopRefresh runs after a local load or a server
        // reply.
        switchInnerProgressBar(true);
        this.mRecyclerView = (ARecycleView) findViewById(R.id.recyclerview);
        this.linearLayoutManager = new LinearLayoutManager(this);
        this.mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.mRecyclerView.setLayoutManager(this.linearLayoutManager);
        // Starts with no data; doBusiness or getRestClient add rows later.
        this.adapter = new MyRecyAdapter(getContext(), null);
        this.mRecyclerView.setAdapter(this.adapter);
        // getRestClient makes this same call after a short page. true is passed only after a full
        // page of 10 rows.
        this.mRecyclerView.colseLoading(false);
        // The local steps, plus step4, get long-press delete, and canBottom is forced true
        // whatever isDelete held.
        if ("step1".equals(this.step) || "step2".equals(this.step) || "step3".equals(this.step) || "step4".equals(this.step) || "step5".equals(this.step)) {
            enableItemDelete();
            this.canBottom = true;
        }
        this.adapter.setOnItemClickListner(new BaseRecyclerAdapter.OnItemClickListner() {
            @Override
            public void onItemClickListner(View v, int position) {
                // The Intent's group_id goes on every forward first, before any branch adds its
                // own parameters.
                TabListActivity.this.getOperation().addParameter("group_id", TabListActivity.this.groupid);
                if ("step1".equals(TabListActivity.this.step)) {
                    // step1 opens the row itself for editing in AddNewClientActivity with request
                    // code 0, and does not go to DetailsActivity.
                    TabListActivity.this.getOperation().addParameter("client", (ClientInfoDetail) TabListActivity.this.adapter.getAllList().get(position));
                    TabListActivity.this.getOperation().addParameter("isNew", false);
                    TabListActivity.this.getOperation().forwardForResult(AddNewClientActivity.class, 0);
                    TabListActivity.this.mRecyclerView.colseLoading(false);
                } else {
                    if ("step2".equals(TabListActivity.this.step)) {
                        // step2, step3, step5 and server steps each add row-specific parameters
                        // here, then share the isover override and the DetailsActivity forward
                        // below.
                        MerchantJoinScoretableVO merchantJoinScoretableVO = (MerchantJoinScoretableVO) TabListActivity.this.adapter.getAllList().get(position);
                        TabListActivity.this.getOperation().addParameter("isover", merchantJoinScoretableVO.isOver);
                        // The shop id is turned into a String by concatenating it with "".
                        TabListActivity.this.getOperation().addParameter("franchiseeNumber", merchantJoinScoretableVO.getShopId() + "");
                        TabListActivity.this.getOperation().addParameter("group_id", merchantJoinScoretableVO.groupId);
                        TabListActivity.this.getOperation().addParameter("isNew", false);
                        TabListActivity.this.mRecyclerView.colseLoading(false);
                    } else if ("step3".equals(TabListActivity.this.step)) {
                        Contract contract = (Contract) TabListActivity.this.adapter.getAllList().get(position);
                        TabListActivity.this.getOperation().addParameter("contract", contract);
                        TabListActivity.this.getOperation().addParameter("isNew", false);
                        TabListActivity.this.getOperation().addParameter("isover", contract.isOver);
                        TabListActivity.this.getOperation().addParameter("group_id", contract.groupId);
                        // For contracts, franchiseeNumber is the contract's intention id as a
                        // String.
                        TabListActivity.this.getOperation().addParameter("franchiseeNumber", ((Contract) TabListActivity.this.adapter.getAllList().get(position)).getIntentionId() + "");
                        TabListActivity.this.mRecyclerView.colseLoading(false);
                    } else if ("step5".equals(TabListActivity.this.step)) {
                        SubsidyLocalVO subsidyLocalVO = (SubsidyLocalVO) TabListActivity.this.adapter.getAllList().get(position);
                        TabListActivity.this.getOperation().addParameter("subsidy", subsidyLocalVO);
                        TabListActivity.this.getOperation().addParameter("isover", subsidyLocalVO.isOver);
                        TabListActivity.this.getOperation().addParameter("group_id", subsidyLocalVO.groupId);
                        // For subsidies, franchiseeNumber is the row's intentionId as a String.
                        TabListActivity.this.getOperation().addParameter("franchiseeNumber", ((SubsidyLocalVO) TabListActivity.this.adapter.getAllList().get(position)).intentionId + "");
                        TabListActivity.this.getOperation().addParameter("isNew", false);
                    } else {
                        // Any step not handled above is a server list, whose rows are Client.
                        TabListActivity.this.getOperation().addParameter("franchiseeNumber", ((Client) TabListActivity.this.adapter.getAllList().get(position)).getFranchiseeNumber());
                    }
                    // This override only matches server step names: the local keys such as "step2"
                    // have no underscore and end in neither suffix, so they keep the row's own
                    // isover. Example: step "x_audited" adds "000xc", and step "step_7" adds
                    // "0002xc".
                    if (TabListActivity.this.step != null) {
                        if ("step_2".equals(TabListActivity.this.step) || "step_5".equals(TabListActivity.this.step) || "step_8".equals(TabListActivity.this.step) || TabListActivity.this.step.endsWith("_audited")) {
                            TabListActivity.this.getOperation().addParameter("isover", "000xc");
                        } else if ("step_4".equals(TabListActivity.this.step) || "step_7".equals(TabListActivity.this.step) || TabListActivity.this.step.endsWith("_reject")) {
                            TabListActivity.this.getOperation().addParameter("isover", "0002xc");
                        }
                    }
                    // title is read in doBusiness from the Intent extras.
                    TabListActivity.this.getOperation().addParameter("title", TabListActivity.this.title);
                    // Request code 100; onActivityResult checks only the result code, not this
                    // request code.
                    TabListActivity.this.getOperation().forwardForResult(DetailsActivity.class, 100);
                }
            }
        });
        setListener();
        // The popup is inflated once and reused for every confirm. Cancel only dismisses it, and
        // the confirm listener is supplied per action.
        View v = LayoutInflater.from(this).inflate(R.layout.layout_round_corner_dialog, null);
        this.confirmButton = v.findViewById(R.id.dialog_confirm);
        v.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                TabListActivity.this.popupWindow.dismiss();
            }
        });
        this.confirmContent = (TextView) v.findViewById(R.id.dialog_content);
        // true makes the popup focusable.
        this.popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setAnimationStyle(R.style.pop_animation_scale);
    }

    private void setListener() {
        this.mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always asks for page 1; on success that clears the adapter and resets
                // nextPage to 1.
                TabListActivity.this.getRestClient(1);
            }
        });
        this.mRecyclerView.setOnLoadMoreListener(new ARecycleView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more requests the page number held in nextPage.
                TabListActivity.this.getRestClient(TabListActivity.this.nextPage);
            }
        });
    }

    /**
     * Lets convert manage each row's delete panel, and installs a long-press handler that slides
     * the panel in from the right.
     */
    private void enableItemDelete() {
        this.adapter.setCanDelete(true);
        this.adapter.setOnItemLongClickListner(new BaseRecyclerAdapter.OnItemLongClickListner() {
            @Override
            public void onItemLongClickListner(View v, int position) {
                ToolLog.i("长按");
                View container = v.findViewById(R.id.tablist_delete_container);
                View delete = v.findViewById(R.id.tablist_delete);
                View cancel = v.findViewById(R.id.tablist_cancel);
                delete.setOnClickListener(TabListActivity.this.itemDeleteListener);
                cancel.setOnClickListener(TabListActivity.this.itemDeleteCancelListener);
                // Only one panel stays open: a different, previously shown panel is slid out
                // first.
                if (TabListActivity.this.lastShowDeleteContainer != null && !TabListActivity.this.lastShowDeleteContainer.equals(container)) {
                    TabListActivity.this.animateDismiss(TabListActivity.this.lastShowDeleteContainer);
                }
                // The panel starts off to the right by its own width and moves to x 0 over 200 ms,
                // the same duration animateDismiss uses to slide it back.
                container.setX(container.getMeasuredWidth());
                container.setVisibility(View.VISIBLE);
                container.animate().x(0.0f).setListener(null).setDuration(200L).start();
                TabListActivity.this.lastShowDeleteContainer = container;
                // The panel's tag is the layout position convert stored, so the open position
                // matches the row that was just bound.
                TabListActivity.this.lastDeleteShowPosition = (int) container.getTag();
            }
        });
    }

    /**
     * Called on success and on every failure path, so the progress bar never stays up after a
     * load.
     */
    private void stopRefresh() {
        switchInnerProgressBar(false);
    }

    /**
     * Closes the screen when there is nothing to show, whether the list is null or empty.
     */
    private void getBackActvity(List<?> list) {
        if (list == null || list.size() == 0) {
            finish();
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        // The toolbar title and the title passed on item click both come from the "title" extra.
        this.title = getIntent().getExtras().getString("title");
        ActionBarManager.initBackToolbar(this, this.title);
        Map<String, Object> paramsTop = new HashMap<>();
        Map<String, Object> paramsBottom = new HashMap<>();
        paramsTop.put("user_id", MApplication.gainData("userId"));
        paramsBottom.put("user_id", MApplication.gainData("userId"));
        paramsTop.put("is_bottom", "0");
        paramsBottom.put("is_bottom", "1");
        // Each local branch reads the current user's rows, puts rows whose is_bottom is "1" after
        // the others, and keeps table order within each group. Example: A(0), B(1), C(0) shows as
        // A, C, B.
        if ("step1".equals(this.step)) {
            this.isFromLocal = true;
            // FRAGMENT_TYPE picks the binding branch in convert: 2 for step1, 3 for step2, 4 for
            // step3 and 5 for step5. It stays 0 for server lists of Client.
            this.FRAGMENT_TYPE = 2;
            try {
                List<ClientInfoDetail> clientelesOld = ToolDbOperation.getClientDao().queryForEq("user_id", MApplication.gainData("userId"));
                List<ClientInfoDetail> clienteles = new ArrayList<>();
                List<ClientInfoDetail> clientelesBottom = new ArrayList<>();
                // Entries moved to the bottom are listed after all others
                if (clientelesOld != null) {
                    for (ClientInfoDetail detail : clientelesOld) {
                        if ("1".equals(detail.is_bottom)) {
                            clientelesBottom.add(detail);
                        } else {
                            clienteles.add(detail);
                        }
                    }
                }
                // Clearing first matters because doBusiness reruns after every is_bottom change
                // and after a result code of 100.
                this.adapter.clear();
                clienteles.addAll(clientelesBottom);
                this.adapter.addItem(clienteles);
                this.adapter.notifyDataSetChanged();
                // An empty local list finishes the activity right after loading.
                getBackActvity(clienteles);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            stopRefresh();
        } else if ("step2".equals(this.step)) {
            this.isFromLocal = true;
            try {
                // Same split and order as step1, using the join-score table.
                List<MerchantJoinScoretableVO> clientelesOld = ToolDbOperation.getJoinDao().queryForEq("user_id", MApplication.gainData("userId"));
                List<MerchantJoinScoretableVO> clienteles = new ArrayList<>();
                List<MerchantJoinScoretableVO> clientelesBottom = new ArrayList<>();
                if (clientelesOld != null) {
                    for (MerchantJoinScoretableVO detail : clientelesOld) {
                        if ("1".equals(detail.is_bottom)) {
                            clientelesBottom.add(detail);
                        } else {
                            clienteles.add(detail);
                        }
                    }
                }
                this.adapter.clear();
                clienteles.addAll(clientelesBottom);
                this.adapter.addItem(clienteles);
                this.adapter.notifyDataSetChanged();
                getBackActvity(clienteles);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Binding type 3 uses the MerchantJoinScoretableVO fields.
            this.FRAGMENT_TYPE = 3;
            stopRefresh();
        } else if ("step3".equals(this.step)) {
            this.isFromLocal = true;
            try {
                // Same split and order as step1, using the contract table.
                List<Contract> clientelesOld = ToolDbOperation.getRactDao().queryForEq("user_id", MApplication.gainData("userId"));
                List<Contract> clienteles = new ArrayList<>();
                List<Contract> clientelesBottom = new ArrayList<>();
                if (clientelesOld != null) {
                    for (Contract detail : clientelesOld) {
                        if ("1".equals(detail.is_bottom)) {
                            clientelesBottom.add(detail);
                        } else {
                            clienteles.add(detail);
                        }
                    }
                }
                this.adapter.clear();
                clienteles.addAll(clientelesBottom);
                this.adapter.addItem(clienteles);
                this.adapter.notifyDataSetChanged();
                getBackActvity(clienteles);
            } catch (SQLException e) {
                e.printStackTrace();
                stopRefresh();
            }
            // Binding type 4 uses the Contract fields.
            this.FRAGMENT_TYPE = 4;
            stopRefresh();
        } else if ("step5".equals(this.step)) {
            this.isFromLocal = true;
            try {
                // Same split and order as step1, using the subsidy table.
                List<SubsidyLocalVO> clientelesOld = ToolDbOperation.getSubsidyDao().queryForEq("user_id", MApplication.gainData("userId"));
                List<SubsidyLocalVO> clienteles = new ArrayList<>();
                List<SubsidyLocalVO> clientelesBottom = new ArrayList<>();
                if (clientelesOld != null) {
                    for (SubsidyLocalVO detail : clientelesOld) {
                        if ("1".equals(detail.is_bottom)) {
                            clientelesBottom.add(detail);
                        } else {
                            clienteles.add(detail);
                        }
                    }
                }
                this.adapter.clear();
                clienteles.addAll(clientelesBottom);
                this.adapter.addItem(clienteles);
                this.adapter.notifyDataSetChanged();
                getBackActvity(clienteles);
            } catch (SQLException e) {
                e.printStackTrace();
                stopRefresh();
            }
            // Binding type 5 uses the SubsidyLocalVO fields.
            this.FRAGMENT_TYPE = 5;
            stopRefresh();
        } else {
            // Server lists leave FRAGMENT_TYPE at 0, so convert binds their rows as Client.
            this.isFromLocal = false;
            getRestClient(1);
        }
    }

    /**
     * Posts employeeId, pageNum, pageSize 10 and applySteup to the client query URL, and appends
     * the returned rows to the adapter. Example: page 1 with 10 rows moves nextPage to 2 and keeps
     * load-more on; a later page 2 with 4 rows appends them, leaves nextPage at 2 and turns
     * load-more off.
     */
    private void getRestClient(final int page) {
        // For local lists, refresh and load-more only hide the footer; their data reloads only
        // through doBusiness.
        if (this.isFromLocal) {
            this.mRecyclerView.hideLoading();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("employeeId", MApplication.gainData("userId"));
        map.put("pageNum", page);
        map.put("pageSize", 10);
        map.put("applySteup", this.step);
        ToolHTTP.post(getContext(), Config.CLIENT_URL + "oles/app/myClient/queryMyClient.htm", map, new JSONHandler() {
            @Override
            public void success(JSONObject response) {
                // The progress bar is hidden before success is checked, so it also goes away when
                // the server reports an error.
                TabListActivity.this.stopRefresh();
                if (response.optBoolean("success")) {
                    Gson gson = new Gson();
                    // resultObject is parsed as a MyClient holding the page's rows.
                    MyClient ent = gson.fromJson(response.optString("resultObject"), MyClient.class);
                    // A page-1 reply replaces the list and restarts page counting.
                    if (page == 1) {
                        TabListActivity.this.adapter.clear();
                        TabListActivity.this.nextPage = 1;
                    }
                    if (ent != null && ent.getRows() != null) {
                        TabListActivity.this.adapter.addItem(ent.getRows());
                    }
                    TabListActivity.this.adapter.notifyDataSetChanged();
                    // This runs before nextPage is advanced, so a first page with no rows closes
                    // the screen.
                    if (TabListActivity.this.nextPage == 1) {
                        TabListActivity.this.getBackActvity(TabListActivity.this.adapter.getAllList());
                    }
                    // A missing result or fewer than 10 rows counts as the last page.
                    if (ent == null || ent.getRows() == null || ent.getRows().size() < 10) {
                        TabListActivity.this.mRecyclerView.colseLoading(false);
                    } else {
                        TabListActivity.this.nextPage = TabListActivity.this.nextPage + 1;
                        TabListActivity.this.mRecyclerView.colseLoading(true);
                    }
                    TabListActivity.this.mRecyclerView.hideMoreProgress();
                    return;
                }
                // Shows the server's errorMessage when success is false.
                ToolAlert.toastError(TabListActivity.this.getContext(), response.optString("errorMessage"));
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable e) {
                TabListActivity.this.stopRefresh();
            }

            @Override
            public void succError() {
                TabListActivity.this.stopRefresh();
            }
        });
    }

    @Override
    public void resume() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 100 from any screen started here reloads the list through doBusiness,
        // for both AddNewClientActivity and DetailsActivity.
        if (resultCode == 100) {
            doBusiness(getContext());
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * Binds rows of the layout adapter_fragment_index. It reads activity state (FRAGMENT_TYPE,
     * canBottom, lastDeleteShowPosition) on every bind, so changes to these fields take effect on
     * the next bind.
     */
    private class MyRecyAdapter extends BaseRecyclerAdapter {
        /**
         * Starts true, so convert resets the delete panel and its tags on every list, even where
         * no long-press handler was installed.
         */
        private boolean canDelete = true;

        public MyRecyAdapter(Context context, List<? extends BaseBean> data) {
            super(context, R.layout.adapter_fragment_index, data);
        }

        public void setCanDelete(boolean canDelete) {
            this.canDelete = canDelete;
        }

        @Override
        protected void convert(BaseViewHolder holder, Object bean) {
            if (bean != null) {
                if (this.canDelete) {
                    // Rows are recycled, so the delete container's visibility is reset from
                    // lastDeleteShowPosition on every bind.
                    if (TabListActivity.this.lastDeleteShowPosition == holder.getLayoutPosition()) {
                        holder.setVisibility(R.id.tablist_delete_container, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.tablist_delete_container, View.INVISIBLE);
                    }
                    // Both tags hold the layout position. The long-press handler,
                    // onItemDeleteCancelClick, onItemDeleteClick and dismissContainer read them
                    // back as an int.
                    holder.setTag(R.id.tablist_delete_container, holder.getLayoutPosition());
                    holder.setTag(R.id.tablist_cancel, holder.getLayoutPosition());
                }
                // Default for to_bottom; each case below sets it again with its own per-row rule.
                holder.setVisibility(R.id.to_bottom, TabListActivity.this.canBottom ? View.VISIBLE : View.GONE);
                switch (TabListActivity.this.FRAGMENT_TYPE) {
                    case 0:
                        // Server rows use Client getters and show the last time.
                        Client row = (Client) bean;
                        holder.setText(R.id.name, row.getLegalpersonName());
                        holder.setText(R.id.shopName, row.getShopName());
                        holder.setText(R.id.addres, row.getShopAddress());
                        holder.setText(R.id.time, row.getLastTime());
                        holder.setText(R.id.phone, row.getPhoneNumber());
                        // At most one of to_bottom and recover shows: isDeleted "1" means the row
                        // is at the bottom and can only be recovered. With canBottom false both
                        // are hidden.
                        holder.setVisibility(R.id.to_bottom, (!TabListActivity.this.canBottom || "1".equals(row.isDeleted)) ? View.GONE : View.VISIBLE);
                        holder.setVisibility(R.id.recover, (!TabListActivity.this.canBottom || !"1".equals(row.isDeleted)) ? View.GONE : View.VISIBLE);
                        // The row is stored on the buttons so a click reads the row bound to that
                        // view now, not one from an earlier bind of the recycled view.
                        holder.setTag(R.id.to_bottom, row);
                        holder.setTag(R.id.recover, row);
                        holder.setClick(R.id.to_bottom, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View.OnClickListener onClickListener;
                                // The confirm popup is centred over the list.
                                TabListActivity.this.popupWindow.showAtLocation(TabListActivity.this.mRecyclerView, Gravity.CENTER, 0, 0);
                                TabListActivity.this.confirmContent.setText("确认将表单置底到最底层吗？");
                                final Client item = (Client) v.getTag();
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        TabListActivity.this.popupWindow.dismiss();
                                        if (item != null) {
                                            // false asks doOrder to send ashOrder "1", moving the
                                            // row to the bottom on the server.
                                            TabListActivity.this.doOrder(false, item.getFranchiseeNumber(), MApplication.gainData("userId"));
                                        }
                                    }
                                };
                                TabListActivity.this.confirmButton.setOnClickListener(onClickListener);
                            }
                        });
                        holder.setClick(R.id.recover, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View.OnClickListener onClickListener;
                                TabListActivity.this.popupWindow.showAtLocation(TabListActivity.this.mRecyclerView, Gravity.CENTER, 0, 0);
                                TabListActivity.this.confirmContent.setText("确认将表单恢复到顶层吗？");
                                final Client item = (Client) v.getTag();
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        TabListActivity.this.popupWindow.dismiss();
                                        if (item != null) {
                                            // true asks doOrder to send ashOrder "0", restoring
                                            // the row.
                                            TabListActivity.this.doOrder(true, item.getFranchiseeNumber(), MApplication.gainData("userId"));
                                        }
                                    }
                                };
                                TabListActivity.this.confirmButton.setOnClickListener(onClickListener);
                            }
                        });
                        // Types 1 and above 5 bind nothing past the delete panel and to_bottom
                        // visibility.
                        return;
                    case 1:
                    default:
                        return;
                    case 2:
                        ClientInfoDetail client = (ClientInfoDetail) bean;
                        holder.setText(R.id.name, client.getLegalpersonName());
                        holder.setText(R.id.shopName, client.getShopName());
                        holder.setText(R.id.addres, client.getShopAddree());
                        // Local client records have no time, so the time view is cleared and
                        // hidden.
                        holder.setText(R.id.time, "");
                        holder.setVisibility(R.id.time, View.GONE);
                        holder.setText(R.id.phone, client.getPhoneNumber());
                        // Same one-of-two rule as server rows, keyed on the local is_bottom field
                        // instead of isDeleted.
                        holder.setVisibility(R.id.to_bottom, (!TabListActivity.this.canBottom || "1".equals(client.is_bottom)) ? View.GONE : View.VISIBLE);
                        holder.setVisibility(R.id.recover, (!TabListActivity.this.canBottom || !"1".equals(client.is_bottom)) ? View.GONE : View.VISIBLE);
                        holder.setTag(R.id.to_bottom, client);
                        holder.setTag(R.id.recover, client);
                        holder.setClick(R.id.to_bottom, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View.OnClickListener onClickListener;
                                final ClientInfoDetail item = (ClientInfoDetail) v.getTag();
                                TabListActivity.this.popupWindow.showAtLocation(TabListActivity.this.mRecyclerView, Gravity.CENTER, 0, 0);
                                TabListActivity.this.confirmContent.setText("确认将表单置底到最底层吗？");
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        TabListActivity.this.popupWindow.dismiss();
                                        if (item != null) {
                                            // The flag is changed in memory, saved with
                                            // createOrUpdate, and doBusiness then rebuilds the
                                            // list so the row moves to the end.
                                            item.is_bottom = "1";
                                            try {
                                                ToolDbOperation.getClientDao().createOrUpdate(item);
                                                TabListActivity.this.doBusiness(TabListActivity.this.getContext());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                                // On a failed save the in-memory flag goes back to
                                                // "0" so the row matches the table.
                                                item.is_bottom = "0";
                                            }
                                        }
                                    }
                                };
                                TabListActivity.this.confirmButton.setOnClickListener(onClickListener);
                            }
                        });
                        holder.setClick(R.id.recover, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View.OnClickListener onClickListener;
                                final ClientInfoDetail item = (ClientInfoDetail) v.getTag();
                                TabListActivity.this.popupWindow.showAtLocation(TabListActivity.this.mRecyclerView, Gravity.CENTER, 0, 0);
                                TabListActivity.this.confirmContent.setText("确认将表单恢复到顶层吗？");
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        TabListActivity.this.popupWindow.dismiss();
                                        if (item != null) {
                                            // Recover saves "0", and the reload puts the row back
                                            // among the non-bottom rows.
                                            item.is_bottom = "0";
                                            try {
                                                ToolDbOperation.getClientDao().createOrUpdate(item);
                                                TabListActivity.this.doBusiness(TabListActivity.this.getContext());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                                // On a failed save the in-memory flag goes back to
                                                // "1".
                                                item.is_bottom = "1";
                                            }
                                        }
                                    }
                                };
                                TabListActivity.this.confirmButton.setOnClickListener(onClickListener);
                            }
                        });
                        return;
                    case 3:
                        // Join-score rows name the legal person and owner phone, and have no time.
                        MerchantJoinScoretableVO join = (MerchantJoinScoretableVO) bean;
                        holder.setText(R.id.name, join.getShopLegalperson());
                        holder.setText(R.id.shopName, join.getShopName());
                        holder.setText(R.id.addres, join.getShopAddress());
                        holder.setText(R.id.time, "");
                        holder.setVisibility(R.id.time, View.GONE);
                        holder.setText(R.id.phone, join.getShopOwnerPhonenumber());
                        holder.setVisibility(R.id.to_bottom, (!TabListActivity.this.canBottom || "1".equals(join.is_bottom)) ? View.GONE : View.VISIBLE);
                        holder.setVisibility(R.id.recover, (!TabListActivity.this.canBottom || !"1".equals(join.is_bottom)) ? View.GONE : View.VISIBLE);
                        holder.setTag(R.id.to_bottom, join);
                        holder.setTag(R.id.recover, join);
                        holder.setClick(R.id.to_bottom, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View.OnClickListener onClickListener;
                                final MerchantJoinScoretableVO item = (MerchantJoinScoretableVO) v.getTag();
                                TabListActivity.this.popupWindow.showAtLocation(TabListActivity.this.mRecyclerView, Gravity.CENTER, 0, 0);
                                TabListActivity.this.confirmContent.setText("确认将表单置底到最底层吗？");
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        TabListActivity.this.popupWindow.dismiss();
                                        if (item != null) {
                                            // Same save-then-reload flow as step1, writing through
                                            // the join-score DAO.
                                            item.is_bottom = "1";
                                            try {
                                                ToolDbOperation.getJoinDao().createOrUpdate(item);
                                                TabListActivity.this.doBusiness(TabListActivity.this.getContext());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                                item.is_bottom = "0";
                                            }
                                        }
                                    }
                                };
                                TabListActivity.this.confirmButton.setOnClickListener(onClickListener);
                            }
                        });
                        holder.setClick(R.id.recover, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View.OnClickListener onClickListener;
                                final MerchantJoinScoretableVO item = (MerchantJoinScoretableVO) v.getTag();
                                TabListActivity.this.popupWindow.showAtLocation(TabListActivity.this.mRecyclerView, Gravity.CENTER, 0, 0);
                                TabListActivity.this.confirmContent.setText("确认将表单恢复到顶层吗？");
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        TabListActivity.this.popupWindow.dismiss();
                                        if (item != null) {
                                            // Recover writes "0" through the join-score DAO and
                                            // reverts to "1" on failure.
                                            item.is_bottom = "0";
                                            try {
                                                ToolDbOperation.getJoinDao().createOrUpdate(item);
                                                TabListActivity.this.doBusiness(TabListActivity.this.getContext());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                                item.is_bottom = "1";
                                            }
                                        }
                                    }
                                };
                                TabListActivity.this.confirmButton.setOnClickListener(onClickListener);
                            }
                        });
                        return;
                    case 4:
                        // Contract rows use the contract's legal person, shop and phone, and have
                        // no time.
                        Contract contract = (Contract) bean;
                        holder.setText(R.id.name, contract.getLegalPersonName());
                        holder.setText(R.id.shopName, contract.getShopName());
                        holder.setText(R.id.addres, contract.getShopAddrees());
                        holder.setText(R.id.phone, contract.getPhoneNumber());
                        holder.setText(R.id.time, "");
                        holder.setVisibility(R.id.time, View.GONE);
                        holder.setVisibility(R.id.to_bottom, (!TabListActivity.this.canBottom || "1".equals(contract.is_bottom)) ? View.GONE : View.VISIBLE);
                        holder.setVisibility(R.id.recover, (!TabListActivity.this.canBottom || !"1".equals(contract.is_bottom)) ? View.GONE : View.VISIBLE);
                        holder.setTag(R.id.to_bottom, contract);
                        holder.setTag(R.id.recover, contract);
                        holder.setClick(R.id.to_bottom, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View.OnClickListener onClickListener;
                                final Contract item = (Contract) v.getTag();
                                TabListActivity.this.popupWindow.showAtLocation(TabListActivity.this.mRecyclerView, Gravity.CENTER, 0, 0);
                                TabListActivity.this.confirmContent.setText("确认将表单置底到最底层吗？");
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        TabListActivity.this.popupWindow.dismiss();
                                        if (item != null) {
                                            // Same save-then-reload flow, writing through the
                                            // contract DAO.
                                            item.is_bottom = "1";
                                            try {
                                                ToolDbOperation.getRactDao().createOrUpdate(item);
                                                TabListActivity.this.doBusiness(TabListActivity.this.getContext());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                                item.is_bottom = "0";
                                            }
                                        }
                                    }
                                };
                                TabListActivity.this.confirmButton.setOnClickListener(onClickListener);
                            }
                        });
                        holder.setClick(R.id.recover, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View.OnClickListener onClickListener;
                                final Contract item = (Contract) v.getTag();
                                TabListActivity.this.popupWindow.showAtLocation(TabListActivity.this.mRecyclerView, Gravity.CENTER, 0, 0);
                                TabListActivity.this.confirmContent.setText("确认将表单恢复到顶层吗？");
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        TabListActivity.this.popupWindow.dismiss();
                                        if (item != null) {
                                            // Recover writes "0" through the contract DAO and
                                            // reverts to "1" on failure.
                                            item.is_bottom = "0";
                                            try {
                                                ToolDbOperation.getRactDao().createOrUpdate(item);
                                                TabListActivity.this.doBusiness(TabListActivity.this.getContext());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                                item.is_bottom = "1";
                                            }
                                        }
                                    }
                                };
                                TabListActivity.this.confirmButton.setOnClickListener(onClickListener);
                            }
                        });
                        return;
                    case 5:
                        // Subsidy rows are the only local type that shows a time, taken from
                        // auditTime.
                        SubsidyLocalVO subsidyLocalVO = (SubsidyLocalVO) bean;
                        holder.setText(R.id.name, subsidyLocalVO.shopAssigner);
                        holder.setText(R.id.shopName, subsidyLocalVO.shopName);
                        holder.setText(R.id.addres, subsidyLocalVO.shopAddress);
                        holder.setText(R.id.phone, subsidyLocalVO.shopPhoneNumber);
                        // Formatted with the default locale and time zone, e.g. "2020-01-02
                        // 03:04:05" style output.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        holder.setText(R.id.time, simpleDateFormat.format(new Date(subsidyLocalVO.auditTime)));
                        // Unlike the other types, to_bottom here needs is_bottom to be exactly
                        // "0". A null is_bottom therefore shows neither to_bottom nor recover.
                        holder.setVisibility(R.id.to_bottom, (!TabListActivity.this.canBottom || !"0".equals(subsidyLocalVO.is_bottom)) ? View.GONE : View.VISIBLE);
                        holder.setVisibility(R.id.recover, (!TabListActivity.this.canBottom || !"1".equals(subsidyLocalVO.is_bottom)) ? View.GONE : View.VISIBLE);
                        holder.setTag(R.id.to_bottom, subsidyLocalVO);
                        holder.setTag(R.id.recover, subsidyLocalVO);
                        holder.setClick(R.id.to_bottom, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View.OnClickListener onClickListener;
                                final SubsidyLocalVO item = (SubsidyLocalVO) v.getTag();
                                TabListActivity.this.popupWindow.showAtLocation(TabListActivity.this.mRecyclerView, Gravity.CENTER, 0, 0);
                                TabListActivity.this.confirmContent.setText("确认将表单置底到最底层吗？");
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        TabListActivity.this.popupWindow.dismiss();
                                        if (item != null) {
                                            // Same save-then-reload flow, writing through the
                                            // subsidy DAO.
                                            item.is_bottom = "1";
                                            try {
                                                ToolDbOperation.getSubsidyDao().createOrUpdate(item);
                                                TabListActivity.this.doBusiness(TabListActivity.this.getContext());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                                item.is_bottom = "0";
                                            }
                                        }
                                    }
                                };
                                TabListActivity.this.confirmButton.setOnClickListener(onClickListener);
                            }
                        });
                        holder.setClick(R.id.recover, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View.OnClickListener onClickListener;
                                final SubsidyLocalVO item = (SubsidyLocalVO) v.getTag();
                                TabListActivity.this.popupWindow.showAtLocation(TabListActivity.this.mRecyclerView, Gravity.CENTER, 0, 0);
                                TabListActivity.this.confirmContent.setText("确认将表单恢复到顶层吗？");
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        TabListActivity.this.popupWindow.dismiss();
                                        if (item != null) {
                                            // Recover writes "0" through the subsidy DAO and
                                            // reverts to "1" on failure.
                                            item.is_bottom = "0";
                                            try {
                                                ToolDbOperation.getSubsidyDao().createOrUpdate(item);
                                                TabListActivity.this.doBusiness(TabListActivity.this.getContext());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                                item.is_bottom = "1";
                                            }
                                        }
                                    }
                                };
                                TabListActivity.this.confirmButton.setOnClickListener(onClickListener);
                            }
                        });
                        return;
                }
            }
        }
    }

    /**
     * Clears lastDeleteShowPosition only when the cancel button's own position is the open one, so
     * later binds stop showing that panel. The panel slides out either way.
     */
    private void onItemDeleteCancelClick(View v) {
        if ((int) v.getTag() == this.lastDeleteShowPosition) {
            this.lastDeleteShowPosition = -1;
        }
        // The cancel button's parent is the delete panel that gets slid out.
        animateDismiss((View) v.getParent());
    }

    /**
     * Reads the row position from the delete panel's tag and deletes that row's record
     * asynchronously from its step's table. On success the row leaves the adapter; in both
     * outcomes a toast shows and the open panel is dismissed. A missing tag gives -1 and does
     * nothing.
     */
    private void onItemDeleteClick(View v) {
        final int tag;
        View container = (View) v.getParent();
        if (container.getTag() != null) {
            tag = (int) container.getTag();
        } else {
            tag = -1;
        }
        if (tag >= 0) {
            ToolDbOperation.CommonDBOpreationCallBack callBack = new ToolDbOperation.CommonDBOpreationCallBack() {
                @Override
                public void onResult(boolean isSuccess) {
                    if (isSuccess) {
                        // Removes by the position read when delete was tapped.
                        TabListActivity.this.adapter.removeItem(tag);
                        TabListActivity.this.adapter.notifyDataSetChanged();
                        MApplication.getToast().showSuccessToast("删除成功");
                    } else {
                        MApplication.getToast().showErrorToast("删除失败，请重试！");
                    }
                    TabListActivity.this.dismissContainer();
                }
            };
            // Each local step deletes through its own entity class; any other step returns without
            // deleting.
            switch (this.step) {
                case "step1":
                    ToolDbOperation.deleteAsync((ClientInfoDetail) this.adapter.getAllList().get(tag), ClientInfoDetail.class, callBack);
                    return;
                case "step2":
                    ToolDbOperation.deleteAsync((MerchantJoinScoretableVO) this.adapter.getAllList().get(tag), MerchantJoinScoretableVO.class, callBack);
                    return;
                case "step3":
                    ToolDbOperation.deleteAsync((Contract) this.adapter.getAllList().get(tag), Contract.class, callBack);
                    return;
                case "step5":
                    ToolDbOperation.deleteAsync((SubsidyLocalVO) this.adapter.getAllList().get(tag), SubsidyLocalVO.class, callBack);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Slides the view right by its own width, then sets it INVISIBLE, the same value convert
     * uses for hidden rows.
     */
    private void animateDismiss(final View v) {
        v.animate().x(v.getMeasuredWidth()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                v.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).setDuration(200).start();
    }

    /**
     * Slides out the panel recorded as open last, and clears lastDeleteShowPosition when that
     * panel's tag matches it, so the row no longer shows it after rebinding.
     */
    public void dismissContainer() {
        if (this.lastShowDeleteContainer != null) {
            // View.findViewById also matches the view itself, so this returns the panel when
            // lastShowDeleteContainer is that panel.
            View container = this.lastShowDeleteContainer.findViewById(R.id.tablist_delete_container);
            if ((int) container.getTag() == this.lastDeleteShowPosition) {
                this.lastDeleteShowPosition = -1;
            }
            animateDismiss(this.lastShowDeleteContainer);
        }
    }

    /**
     * Moves a server record to the bottom or back to the top. true sends ashOrder "0" (recover)
     * and false sends "1" (to bottom), along with intentionId and employeeId. Each outcome shows a
     * toast naming the action.
     */
    private void doOrder(final boolean topOrBottom, String intentId, String employeeId) {
        String ashOrder;
        Map<String, Object> params = new HashMap<>();
        if (topOrBottom) {
            ashOrder = "0";
        } else {
            ashOrder = "1";
        }
        params.put("ashOrder", ashOrder);
        params.put("intentionId", intentId);
        params.put("employeeId", employeeId);
        ToolHTTP.post(this, Config.CLIENT_URL + Config.URL_ORDER, params, new JSONHandler() {
            @Override
            public void success(JSONObject response) {
                if (response.optBoolean("success")) {
                    MApplication.getToast().showInfoToast((topOrBottom ? "恢复" : "置底") + "成功");
                    // Reloading page 1 clears the list and shows the moved record in its new
                    // place.
                    TabListActivity.this.getRestClient(1);
                    return;
                }
                MApplication.getToast().showInfoToast((topOrBottom ? "恢复" : "置底") + "失败");
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable e) {
                // A network failure leaves the list unchanged and only reports the failure.
                MApplication.getToast().showInfoToast((topOrBottom ? "恢复" : "置底") + "失败");
            }

            @Override
            public void succError() {
                MApplication.getToast().showInfoToast((topOrBottom ? "恢复" : "置底") + "失败");
            }
        });
    }
}
