/*
 * Shows one task's detail as tabbed pages. doBusiness copies the Mission's ids into the model's
 * state and sends one request, and the model's callback hides the progress circle and, on success,
 * builds the pager from the fragments the model put into its state. Page 0 is titled as the basic
 * information sheet, and each later page takes a button name from the answer, so the fragment list
 * must be exactly one longer than the button list. When an audit finishes, auditComplete returns
 * result 100 and closes the screen.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.MymissionModel;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.entity.Mission;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.HashMap;

/**
 * 任务详情：客户基本信息加每个按钮一页审核（JoinAuditingFragment），页签同客户详情
 */
public class MymissionActivity extends BaseActivity {

    private MymissionModel model;
    private ViewPager mViewpager;
    private SlidingTabLayout mTab;

    @Override
    public int bindLayout() {
        // The model reads the sticky Mission posted by MissionsActivity.
        model = new MymissionModel(this, new ModelImpl.DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                switchInnerProgressBar(false);
                if (isSuccess) {
                    showPages();
                } else if (msg != null && !msg.trim().isEmpty()) {
                    MApplication.getToast().showErrorToast(msg);
                }
            }
        });
        return R.layout.activity_index;
    }

    @Override
    public void initView(View view) {
        ActionBarManager.initBackToolbar(this, "任务详情");
        mTab = (SlidingTabLayout) view.findViewById(R.id.id_tablayout);
        mViewpager = (ViewPager) view.findViewById(R.id.id_viewpager);
    }

    @Override
    public void doBusiness(Context mContext) {
        Mission mission = model.getState().mission;
        // With no Mission no request is sent and the progress circle is never shown, so the screen
        // stays empty under its title.
        if (mission == null) {
            MApplication.getToast().showErrorToast("数据出错了，请重试");
            return;
        }
        // Read by the model when the answer arrives, so they are set before the request.
        model.getState().canAuditing = getIntent().getBooleanExtra("canAuditing", false);
        model.getState().taskDefId = mission.taskDefId;
        model.getState().intentionId = mission.intentionId;
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", mission.taskId);
        params.put("intentionId", mission.intentionId);
        params.put("processType", mission.processType);
        switchInnerProgressBar(true);
        model.requestData(params);
    }

    private void showPages() {
        // Keeps every page alive so that no audit fragment is destroyed and rebuilt while the user
        // swipes; with 3 fragments the limit is 3.
        mViewpager.setOffscreenPageLimit(model.getState().fragmentV4s.size());
        mViewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return model.getState().fragmentV4s.get(position);
            }

            @Override
            public int getCount() {
                return model.getState().fragmentV4s.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Page n shows the name of button n-1; for example, position 2 reads the second
                // button's name.
                return position == 0 ? "基本信息表" : model.getState().info.getButtonInfos().get(position - 1).getButtonName();
            }
        });
        mTab.setViewPager(mViewpager);
        // Opens on the last page, the one being audited.
        mTab.setCurrentTab(model.getState().fragmentV4s.size() - 1);
    }

    /**
     * Called by the auditing page after an approval or a rejection; the task list reloads on 100.
     */
    public void auditComplete() {
        setResult(100);
        finish();
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        // Runs from BaseActivity.onDestroy before the framework's own teardown, so the model is
        // still reachable here.
        model.destroy();
    }
}
