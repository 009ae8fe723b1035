/*
 * Shows performance rankings as four swipeable pages under a sliding tab strip. initView finds the
 * tab layout and the pager and sets the back toolbar; doBusiness then passes both views to the
 * static setupTabs, so they must already be found by then. setupTabs builds a FragmentPagerAdapter
 * whose page count and titles come from the titles array, then binds the tab strip to the pager.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.fragment.FirmRankingFragment;
import asuper.yt.cn.supermarket.fragment.MyFirmFragment;

import com.flyco.tablayout.SlidingTabLayout;

public class PerforManceActivity extends BaseActivity {
    // TabFragment Name
    private static final String[] titles = { "子公司排名", "拓展员排名",
            "公司内部排名", "我的业绩" };
    private ViewPager mViewpager;
    private SlidingTabLayout mTab;

    private static int FIRMTYPE1 = 0;
    private static int FIRMTYPE2 = 1;
    private static int FIRMTYPE3 = 2;

    @Override
    public int bindLayout() {
        return R.layout.activity_perfor_mance;
    }

    @Override
    public void initView(View view) {
        mTab = (SlidingTabLayout) findViewById(R.id.id_tablayout);
        mViewpager = (ViewPager) findViewById(R.id.id_viewpager);
        ActionBarManager.initBackToolbar(this, "绩效查看");
    }

    @Override
    public void doBusiness(Context mContext) {
        setupTabs(getSupportFragmentManager(), mViewpager, mTab);
    }

    /**
     * Builds the four pages into mViewpager and mTab. PerformanceFragment shares it, passing its
     * child fragment manager.
     */
    public static void setupTabs(FragmentManager fm, ViewPager mViewpager, SlidingTabLayout mTab) {
        // With four pages, a limit of 4 keeps every page alive once created, so swiping between
        // tabs does not rebuild them.
        mViewpager.setOffscreenPageLimit(4);
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0, 1 and 2 become ranking pages that receive their index; position 3,
                // the last title, is the personal page.
                return (position < 3)  ?  FirmRankingFragment.newInstance(position): new MyFirmFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The modulo keeps the index inside the array, although getCount already limits
                // positions to 0 through 3.
                return titles[position % titles.length];
            }
        };

        mViewpager.setAdapter(mAdapter);
        // The tab strip reads the page count and titles from the pager's adapter, so the adapter
        // is set first.
        mTab.setViewPager(mViewpager);
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }
}
