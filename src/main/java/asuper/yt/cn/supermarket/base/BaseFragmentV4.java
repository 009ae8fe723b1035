/*
 * Splits fragment setup in two: onCreateView inflates the layout and calls initView, and
 * onViewCreated calls doBusiness. It also adds runtime permission requests that remember one
 * pending request code and its two callbacks. getContext is narrowed to BaseActivity, so a host of
 * any other type makes it throw ClassCastException.
 */
package asuper.yt.cn.supermarket.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import asuper.yt.cn.supermarket.activity.mvc.Controller;

/**
 * Fragment 基类：依次调用 bindLayout、initView，界面建好后调用 doBusiness；宿主须是 BaseActivity。
 */
public abstract class BaseFragmentV4 extends Fragment implements IBaseFragment, Controller {

    private Operation operation;
    /**
     * -1 means no request is pending; a new request made before the answer replaces the code and
     * both callbacks.
     */
    private int permissionCode = -1;
    private Runnable onGranted, onDenied;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindLayout first: subclasses create their models there
        int layout = bindLayout();
        View view = inflater.inflate(layout, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doBusiness(getContext());
    }

    @Override
    public BaseActivity getContext() {
        return (BaseActivity) getActivity();
    }

    /**
     * 跳转经由宿主界面；forwardForResult 的结果回到本 Fragment
     */
    public Operation getOperation() {
        if (operation == null) {
            operation = new Operation(getActivity(), this);
        }
        return operation;
    }

    /**
     * 权限都已授予时立即执行 granted，否则申请，结果为全部授予执行 granted，否则执行 denied
     */
    public void requestPermission(int code, String[] permissions, Runnable granted, Runnable denied) {
        for (String permission : permissions) {
            // Stops at the first missing permission and requests the whole array, including
            // permissions already granted.
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionCode = code;
                onGranted = granted;
                onDenied = denied;
                requestPermissions(permissions, code);
                return;
            }
        }
        // When every permission is granted, or the array is empty, granted runs at once and
        // synchronously.
        granted.run();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other codes, or results arriving after the pending request was answered, are
        // ignored.
        if (requestCode != permissionCode) {
            return;
        }
        permissionCode = -1;
        // An empty result, as when the request is interrupted, counts as denied; results [granted,
        // denied] also end false, so onDenied runs.
        boolean all = grantResults.length > 0;
        for (int result : grantResults) {
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        (all ? onGranted : onDenied).run();
    }
}
