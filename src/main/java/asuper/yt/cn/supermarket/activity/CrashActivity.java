/*
 * Shows an error screen with two buttons. One starts LoginActivity in a new task and then kills
 * the current process. The other finishes this screen and ends the JVM with System.exit(0).
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.common.ActionBarManager;

public class CrashActivity extends BaseActivity {

    private Button back, finish;

    @Override
    public int bindLayout() {
        return R.layout.activity_crash;
    }

    @Override
    public void initView(View view) {
        ActionBarManager.initTitleToolbar(this,"出错啦");

        back = (Button) view.findViewById(R.id.crash_back);
        finish = (Button) view.findViewById(R.id.crash_exit);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarting goes through LoginActivity rather than back to the screen that was
                // open before.
                restartApp();
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Exit status 0 ends the whole process, not just this activity.
                System.exit(0);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    public void restartApp(){
        Intent intent=new Intent(this, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is added before the start call, and the start call comes before
        // killProcess; killing first would stop the login screen from ever being launched.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
