/*
 * Static helpers that read package info, turn null-like values into empty strings for display, and
 * size a ListView to its content. The package lookups share one pattern: a missing package becomes
 * 0, an empty string or false instead of an exception.
 */
package asuper.yt.cn.supermarket.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 版本信息、已装应用查询、空值显示与列表高度等小工具。
 */
public class Constant {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 comes back only when the app's own package cannot be found.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 是否安装了包名为 packageName 的应用
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // Any package found, whatever its flags, counts as installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * null 或 "null" 显示为空串
     */
    public static String restNull(String value) {
        // For example, null and "null" give "", and "abc" stays "abc".
        return value == null || "null".equals(value) ? "" : value;
    }

    /**
     * 0 或 null 显示为空串
     */
    public static String restZero(Integer value) {
        // For example, 0 and null give "", and 12 gives "12".
        return value == null || value == 0 ? "" : value.toString();
    }

    /**
     * 按各行实际高度设置 ListView 的高度（放在 ScrollView 中时使用）
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports the height it would take
            // if unconstrained.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, so n rows add n-1 divider heights. For example, 3 rows of 50
        // with a divider of 2 give 154. The max keeps the divider count at 0 for an empty adapter.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
