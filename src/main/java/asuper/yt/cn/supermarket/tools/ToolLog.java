/*
 * Writes info-level messages to logcat under one fixed tag; a null message is logged as "null".
 */
package asuper.yt.cn.supermarket.tools;

import android.util.Log;

/**
 * 日志输出。
 */
public class ToolLog {
    private static final String TAG = "supermarket";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
