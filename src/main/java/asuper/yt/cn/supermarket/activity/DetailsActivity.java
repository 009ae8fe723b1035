/*
 * Shows one client's detail record as tabbed pages that can be swiped. doBusiness reads the
 * franchisee number, group id and isover flag from the launching intent and posts them to the
 * server. The success handler parses the reply into info, builds one fragment list from its
 * buttons, and hands that list to a pager adapter that the tab strip follows. A broadcast
 * receiver, registered in initView and removed in destroy, can change info's apply step. A page
 * that calls enableSave has its saveLocal run from the toolbar menu.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.entity.ButtonInfos;
import asuper.yt.cn.supermarket.entity.ClientInfoDetail;
import asuper.yt.cn.supermarket.fragment.ClientDetailsFragment;
import asuper.yt.cn.supermarket.fragment.ContractFragment;
import asuper.yt.cn.supermarket.fragment.NewJoinFragment;
import asuper.yt.cn.supermarket.fragment.NewSubsidyFragment;
import asuper.yt.cn.supermarket.fragment.OpeningReportFragment;
import asuper.yt.cn.supermarket.https.JSONHandler;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import asuper.yt.cn.supermarket.tools.ToolLog;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DetailsActivity extends BaseActivity {

    private ViewPager mViewpager;
    private SlidingTabLayout mTab;
    private List<BaseFragmentV4> fragmentV4s;  //存放Fragment
    private FragmentPagerAdapter mAdapter;  //适配器
    private ClientInfoDetail info;
    private int loadFinishNumber;
    private Menu menu;
    /**
     * Page registered through enableSave; while it is null, menu clicks save nothing.
     */
    private Saveable saveableFragment;

    @Override
    public int bindLayout() {
        return R.layout.activity_index;
    }

    @Override
    public void initView(View view) {
        mTab = (SlidingTabLayout) findViewById(R.id.id_tablayout);
        mViewpager = (ViewPager) findViewById(R.id.id_viewpager);
        // Keeps up to four pages on each side of the current one alive, so with at most five pages
        // every fragment stays created while swiping.
        mViewpager.setOffscreenPageLimit(4);

        // Requires the launching intent to carry an extras bundle with a title.
        String title = getIntent().getExtras().getString("title");
        ActionBarManager.initBackToolbar(this, title);
        fragmentV4s = new ArrayList<BaseFragmentV4>();

        // The action string must match what senders broadcast; this registration is paired with
        // the unregister in destroy.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("asuper.yt.cn.supermarket.activity.DetailsActivity.details");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    //BroadcastReceiver负责接收Broadcast发过来的广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status reads as 0 and counts as a bad broadcast; status 2 copies the step
            // extra into info so later reads see the new apply step; any other value is ignored.
            if (intent.getAction().equals("asuper.yt.cn.supermarket.activity.DetailsActivity.details")) {
                ToolLog.i("收到广播");
                int status=intent.getIntExtra("status",0);
                switch (status){
                    case 0:
                        ToolAlert.toastError(getContext(), "异常广播");
                        break;
                    case 2:
                        info.setApplyStep(intent.getStringExtra("step"));
                        break;
                }
            }
        }
    };


    @Override
    public void resume() {

    }

    @Override
    public void doBusiness(Context mContext) {
        // The progress bar stays up until one of the three handler callbacks hides it.
        switchInnerProgressBar(true);
        String franchiseeNumber = getIntent().getStringExtra("franchiseeNumber");
        int group_id = getIntent().getIntExtra("group_id", 0);
        String isover = getIntent().getStringExtra("isover");
        getRestClient(franchiseeNumber, group_id, isover);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only keeps the menu and inflates no items, so the toolbar has no save button until
        // enableSave adds one.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item, whatever its id, runs the save of the registered page.
        super.onOptionsItemSelected(item);
        if (saveableFragment != null) {
            // ContractFragment is given the shop name, legal person and phone from info before it
            // saves; info is set by the load reply.
            if (saveableFragment instanceof ContractFragment) {
                ((ContractFragment) saveableFragment).setContractExtraInfo(info.getShopName(),
                        info.getLegalpersonName(),
                        info.getPhoneNumber());
            }
            saveableFragment.saveLocal();
        }

        return true;
    }

    private void getRestClient(String franchiseeNumber, final int group_id, final String over) {
        Map<String, Object> map = new HashMap<>();
        map.put("franchiseeNumber", franchiseeNumber);
        map.put("employeeId", MApplication.gainData("userId"));
        map.put("groupId", group_id);
        // A null isover is sent as an empty string, but the null itself still picks the endpoint
        // below.
        if (over != null) {
            map.put("over", over);
        } else {
            map.put("over", "");
        }
        // group_id below 1 together with a null isover uses queryClientInfoDetail.htm, and
        // anything else uses queryClientInfoDetailNew.htm. For example, group_id 0 with isover
        // null takes the first; group_id 0 with isover "1", or group_id 3, takes the second.
        ToolHTTP.post(getContext(), Config.CLIENT_URL + ((group_id < 1 && over == null) ? "oles/app/myClient/queryClientInfoDetail.htm" : "oles/app/myClient/queryClientInfoDetailNew.htm"), map, new JSONHandler() {
            @Override
            public void success(JSONObject response) {
                switchInnerProgressBar(false);
                // Pages are built only when the success flag is true; otherwise the server's
                // errorMessage is shown and the pager gets no adapter.
                if (response.optBoolean("success")) {
                    Gson gson = new Gson();
                    info = gson.fromJson(response.optString("resultObject"), ClientInfoDetail.class);
                    List<ButtonInfos> buts = info.getButtonInfos();
                    loadFinishNumber = buts.size();
                    // Page 0 is always the client details, then one page per button in button
                    // order. Only the last page gets false as its final flag. More than four
                    // buttons adds no pages.
                    switch (buts.size()) {
                        case 0:
                            fragmentV4s.add(ClientDetailsFragment.newInstance(info));
                            break;
                        case 1:
                            NewJoinFragment newJoinFragment = NewJoinFragment.newInstance(buts.get(0), info.getFranchiseeNumber(), over, group_id, false);
                            // With a single button the join page is also assigned to interceptor,
                            // which no other case does.
                            interceptor = newJoinFragment;
                            fragmentV4s.add(ClientDetailsFragment.newInstance(info));
                            fragmentV4s.add(newJoinFragment);
                            break;
                        case 2:
                            fragmentV4s.add(ClientDetailsFragment.newInstance(info));
                            fragmentV4s.add(NewJoinFragment.newInstance(buts.get(0), info.getFranchiseeNumber(), over, group_id, true));
                            fragmentV4s.add(ContractFragment.newInstance(buts.get(1), info.getFranchiseeNumber(), over, group_id, false));
                            break;
                        case 3:
                            fragmentV4s.add(ClientDetailsFragment.newInstance(info));
                            fragmentV4s.add(NewJoinFragment.newInstance(buts.get(0), info.getFranchiseeNumber(), over, group_id, true));
                            fragmentV4s.add(ContractFragment.newInstance(buts.get(1), info.getFranchiseeNumber(), over, group_id, true));
                            fragmentV4s.add(NewSubsidyFragment.newInstance(buts.get(2), info.getFranchiseeNumber(), over, group_id, false));
                            break;
                        case 4:
                            fragmentV4s.add(ClientDetailsFragment.newInstance(info));
                            fragmentV4s.add(NewJoinFragment.newInstance(buts.get(0), info.getFranchiseeNumber(), over, group_id, true));
                            fragmentV4s.add(ContractFragment.newInstance(buts.get(1), info.getFranchiseeNumber(), over, group_id, true));
                            fragmentV4s.add(NewSubsidyFragment.newInstance(buts.get(2), info.getFranchiseeNumber(), over, group_id, true));
                            fragmentV4s.add(OpeningReportFragment.newInstance(buts.get(3), info.getFranchiseeNumber()));
                            break;
                    }
                    mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                        @Override
                        public Fragment getItem(int position) {
                            return fragmentV4s.get(position);
                        }

                        @Override
                        public int getCount() {
                            return fragmentV4s.size();
                        }

                        @Override
                        public CharSequence getPageTitle(int position) {
                            // Titles line up with pages because page n (n of 1 or more) was built
                            // from button n-1; for example, position 2 shows the second button's
                            // name.
                            return position == 0 ? "基本信息表" : info.getButtonInfos().get(position - 1).getButtonName();
                        }
                    };
                    mViewpager.setAdapter(mAdapter);
                    mTab.setViewPager(mViewpager);
                    // Opens on the last page; with no buttons that is page 0.
                    mTab.setCurrentTab(fragmentV4s.size() - 1);
                } else {
                    ToolAlert.toastError(getContext(), response.optString("errorMessage"));
                }
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable e) {
                switchInnerProgressBar(false);
            }

            @Override
            public void succError() {
                switchInnerProgressBar(false);
            }
        });
    }

    /**
     * Called by a page to register itself for saving. If the menu already exists, the save button
     * is inflated now; if not, the page is recorded but this class adds no button later.
     */
    public void enableSave(Saveable saveable) {
        this.saveableFragment = saveable;
        if (menu != null) {
            getMenuInflater().inflate(R.menu.actionbar_menu, menu);
            ActionBarManager.initActionBarSubmitButton(menu, ActionBarManager.TOOLBARBTN.SUBMIT);
        }
    }

    @Override
    public void destroy() {
        // Undoes the registration from initView so the receiver does not outlive the activity.
        unregisterReceiver(mBroadcastReceiver);
        fragmentV4s.clear();
    }

    /**
     * Implemented by pages whose entered data can be saved locally from the toolbar.
     */
    public interface Saveable {
        void saveLocal();
    }
}
