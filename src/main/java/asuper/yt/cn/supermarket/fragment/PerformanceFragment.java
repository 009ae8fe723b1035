/*
 * Hosts the performance tabs inside the main screen. It reuses the activity's layout, lets
 * PerforManceActivity.setupTabs fill the pager and tab strip, and offers itself to the main screen
 * through getFragment.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.NewScreenActivity;
import asuper.yt.cn.supermarket.activity.PerforManceActivity;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;

import com.flyco.tablayout.SlidingTabLayout;

/**
 * 主界面的绩效页：与PerforManceActivity相同的三个排名和我的业绩，页面由其setupTabs建立
 */
public class PerformanceFragment extends BaseFragmentV4 implements NewScreenActivity.MainFragment {

    public static PerformanceFragment newInstance() {
        return new PerformanceFragment();
    }

    @Override
    public int bindLayout() {
        // Because the activity layout is reused, it must contain id_viewpager and id_tablayout for
        // initView to find.
        return R.layout.activity_perfor_mance;
    }

    @Override
    public void initView(View view) {
        // 嵌套在本页中的页面由子FragmentManager管理
        PerforManceActivity.setupTabs(getChildFragmentManager(), (ViewPager) view.findViewById(R.id.id_viewpager),
                (SlidingTabLayout) view.findViewById(R.id.id_tablayout));
    }

    /**
     * Left empty: all content comes from the tab pages set up in initView.
     */
    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public BaseFragmentV4 getFragment() {
        return this;
    }

    /**
     * 各排名页自行下拉刷新
     */
    @Override
    public void refresh() {
    }
}
