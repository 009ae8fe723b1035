/*
 * Builds a screen jump in two steps: addParameter collects extras into one Bundle, then forward or
 * forwardForResult wraps them in an Intent for the target class and starts it. takeIntent replaces
 * the Bundle after each jump, so parameters apply to exactly one jump and must be added again for
 * the next.
 */
package asuper.yt.cn.supermarket.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import asuper.yt.cn.supermarket.tools.ToolAlert;

import java.io.Serializable;

/**
 * 界面跳转操作：先 addParameter 收集参数，再 forward / forwardForResult 带着参数启动目标界面。
 */
public class Operation {
    private final Activity activity;
    private final Fragment fragment;
    private Bundle extras = new Bundle();

    /**
     * @param fragment 非空时 forwardForResult 由该 Fragment 发起，结果回到它的 onActivityResult
     */
    public Operation(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * 添加跳转参数；支持 Integer、Boolean、String 和 Serializable，null 值忽略
     */
    public void addParameter(String key, Object value) {
        // Integer, Boolean and String are also Serializable, so they are tested first to land as
        // typed extras. Any other Serializable goes in whole, other objects are dropped, and a
        // repeated key overwrites the earlier value.
        if (value instanceof Integer) {
            extras.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            extras.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            extras.putString(key, (String) value);
        } else if (value instanceof Serializable) {
            extras.putSerializable(key, (Serializable) value);
        }
    }

    public void forward(Class<?> target) {
        // Always starts from the activity, even when a fragment was given.
        activity.startActivity(takeIntent(target));
    }

    public void forwardForResult(Class<?> target, int requestCode) {
        Intent intent = takeIntent(target);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void closeLoading() {
        ToolAlert.closeLoading();
    }

    /**
     * 参数只用于这一次跳转，取出后清空
     */
    private Intent takeIntent(Class<?> target) {
        Intent intent = new Intent(activity, target);
        intent.putExtras(extras);
        extras = new Bundle();
        return intent;
    }
}
