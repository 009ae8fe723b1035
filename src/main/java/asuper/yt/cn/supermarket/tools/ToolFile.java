/*
 * Reads and merges key-value maps in named private SharedPreferences files, deletes single files
 * or whole directory trees, and builds the cache directory path from the application context.
 */
package asuper.yt.cn.supermarket.tools;

import android.content.Context;
import android.content.SharedPreferences;

import asuper.yt.cn.supermarket.MApplication;

import java.io.File;
import java.util.Map;

/**
 * 文件与命名 SharedPreferences 文件的读写。
 */
public class ToolFile {

    /**
     * 读出一个 SharedPreferences 文件的全部键值
     */
    public static Map<String, ?> readShrePerface(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
    }

    /**
     * 把给定键值并入 SharedPreferences 文件，其他键保持不变；Integer 按 int 保存，其余按字符串
     */
    public static void writeShrePerface(Context context, String file, Map<String, ?> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) entry.getValue());
            } else {
                // A null value is written as a null string, which Android's editor treats as
                // removing that key.
                editor.putString(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 删除目录及其中全部内容
     */
    public static void deleteDir(File dir) {
        // listFiles is null for a plain file or an unreadable directory, so recursion stops there
        // and only the path itself is deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // Children are deleted first because File.delete fails on a non-empty directory; the
        // boolean result is ignored.
        dir.delete();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * 应用缓存目录，以 "/" 结尾
     */
    public static String getCachePath() {
        return MApplication.gainContext().getCacheDir().getAbsolutePath() + "/";
    }
}
