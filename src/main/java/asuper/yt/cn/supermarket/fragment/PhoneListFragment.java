/*
 * Shows the contact list on the main screen. initView passes the recycler view to
 * PhoneListActivity.initList and keeps the model it returns. Both doBusiness and the main screen's
 * refresh then reload from page 1 through that model.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Context;
import android.view.View;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.NewScreenActivity;
import asuper.yt.cn.supermarket.activity.PhoneListActivity;
import asuper.yt.cn.supermarket.activity.model.PhoneListMode;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.view.ARecycleView;

import java.util.HashMap;

/**
 * 主界面的通讯录页：列表由PhoneListActivity.initList建立，点击一行拨号
 */
public class PhoneListFragment extends BaseFragmentV4 implements NewScreenActivity.MainFragment {
    private PhoneListMode mode;

    public static PhoneListFragment newInstance() {
        return new PhoneListFragment();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_phone;
    }

    @Override
    public void initView(View view) {
        // mode stays null until this runs, and refresh checks for that.
        mode = PhoneListActivity.initList(this, getContext(), (ARecycleView) view.findViewById(R.id.recyclerview));
    }

    @Override
    public void doBusiness(Context mContext) {
        refresh();
    }

    @Override
    public BaseFragmentV4 getFragment() {
        return this;
    }

    /**
     * 从第一页重新加载；页面尚未建立时不做
     */
    @Override
    public void refresh() {
        if (mode != null) {
            HashMap<String, Object> map = new HashMap<>();
            // pageNum is the only parameter sent, and 1 is the first page.
            map.put("pageNum", 1);
            mode.requestData(map);
        }
    }
}
