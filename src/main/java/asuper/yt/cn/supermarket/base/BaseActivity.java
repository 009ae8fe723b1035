/*
 * Gives every screen the same shell and lifecycle hooks. onCreate wraps the subclass layout in a
 * shared frame, onResume forwards to resume, onDestroy calls destroy before the framework
 * teardown, and finish can be vetoed by an interceptor. Subclasses get a lazily made Operation for
 * navigation, plus helpers to toggle the progress circle and the toolbar; these helpers work only
 * after onCreate has set the frame.
 */
package asuper.yt.cn.supermarket.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.mvc.Controller;

/**
 * 界面基类：外框 activity_base（标题栏、内容区、进度圈），依次调用 bindLayout、initView、doBusiness。
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseActivity, Controller {

    /**
     * 不为空且 needIntercept() 为 true 时，finish 先交给 doBeforeFinish，返回 false 则不关闭
     */
    public BeforeFinishInterceptor interceptor;

    private Operation operation;
    private Toolbar toolbar;
    private View progress;

    public interface BeforeFinishInterceptor {
        boolean needIntercept();

        boolean doBeforeFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindLayout first: subclasses create their models there
        int layout = bindLayout();
        // The layout id is fetched before the frame is set, but it is inflated only afterwards,
        // because it goes into the frame's content area.
        setContentView(R.layout.activity_base);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progress = findViewById(R.id.base_progress);
        ViewGroup content = (ViewGroup) findViewById(R.id.base_content);
        // Inflated with the content area as parent but not attached, so its layout params resolve;
        // it is added explicitly below.
        View root = getLayoutInflater().inflate(layout, content, false);
        // index 0 keeps the progress bar drawn above the screen
        content.addView(root, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(root);
        // doBusiness runs inside onCreate, before onResume, so a first request starts before
        // resume is ever called.
        doBusiness(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    @Override
    protected void onDestroy() {
        // destroy runs before super.onDestroy, while the views and the subclass's fields are still
        // in place.
        destroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Since this overrides finish, the veto also covers the finish calls that subclasses make
        // themselves, such as the one after setResult.
        if (interceptor != null && interceptor.needIntercept() && !interceptor.doBeforeFinish()) {
            return;
        }
        super.finish();
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    public Operation getOperation() {
        if (operation == null) {
            // Created on the first call and reused for the rest of the activity's life.
            operation = new Operation(this, null);
        }
        return operation;
    }

    /**
     * 显示/隐藏内容区中间的进度圈
     */
    public void switchInnerProgressBar(boolean show) {
        // Calling this before onCreate has set the frame fails, because progress is still null.
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void enableToolBar(boolean enable) {
        toolbar.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void disableToolBar() {
        enableToolBar(false);
    }
}
