/*
 * Wraps the application's default SharedPreferences in a singleton; init must run before any get
 * or put, since these use the stored preferences without a check.
 */
package asuper.yt.cn.supermarket.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用的默认 SharedPreferences，使用前先 init。
 */
public class ToolPreference {
    private static final ToolPreference instance = new ToolPreference();
    private SharedPreferences preferences;

    public static ToolPreference get() {
        return instance;
    }

    public void init(Context context) {
        // Uses the application context, so the singleton does not hold on to an Activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * @return 未保存过时为 null
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return preferences.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
