/*
 * Shows messages as toasts through one shared instance created on the first instast call. It keeps
 * the application context instead of the caller's, so it can outlive the screen that made it.
 * Errors stay up for the long duration, success and info for the short one.
 */
package asuper.yt.cn.supermarket.view.simplehud;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局提示：错误、成功、普通信息都以 android.widget.Toast 显示，错误显示得更久。
 */
public class SimpleHUDToast {
    private static SimpleHUDToast instance;
    private final Context context;

    private SimpleHUDToast(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SimpleHUDToast instast(Context context) {
        if (instance == null) {
            instance = new SimpleHUDToast(context);
        }
        return instance;
    }

    public void showErrorToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public void showSuccessToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showInfoToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
