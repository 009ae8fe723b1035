/*
 * Sets up the screen's toolbar. initTitleToolbar finds R.id.toolbar, shows it, makes it the
 * support ActionBar and sets the title. initBackToolbar builds on that with an up arrow that
 * closes the activity. The activity must be an AppCompatActivity whose layout holds R.id.toolbar,
 * or the casts and lookups fail.
 */
package asuper.yt.cn.supermarket.common;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import asuper.yt.cn.supermarket.R;

/**
 * 标题栏设置：把 BaseActivity 外框里的 R.id.toolbar 设为 ActionBar。
 */
public class ActionBarManager {

    public enum TOOLBARBTN {
        SUBMIT
    }

    /**
     * 带返回箭头的标题栏，箭头调用 activity.finish()
     */
    public static void initBackToolbar(final Activity activity, String title) {
        // Returns the toolbar so the navigation listener is attached to the same view that became
        // the ActionBar.
        Toolbar toolbar = initTitleToolbar(activity, title);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // after setSupportActionBar, which installs its own navigation listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * 只有标题的标题栏
     */
    public static Toolbar initTitleToolbar(Activity activity, String title) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        // set after setSupportActionBar, which takes the activity title
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(title);
        return toolbar;
    }

    /**
     * 显示 actionbar_menu 里对应的按钮
     */
    public static void initActionBarSubmitButton(Menu menu, TOOLBARBTN button) {
        // Only SUBMIT exists, and the menu must already hold R.id.action_submit, since findItem
        // returns null for a missing id.
        if (button == TOOLBARBTN.SUBMIT) {
            MenuItem item = menu.findItem(R.id.action_submit);
            item.setVisible(true);
        }
    }
}
