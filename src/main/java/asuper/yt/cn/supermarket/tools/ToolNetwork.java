/*
 * Holds one ConnectivityManager in a singleton and reports whether an active network is connected.
 */
package asuper.yt.cn.supermarket.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态查询。
 */
public class ToolNetwork {
    private static final ToolNetwork instance = new ToolNetwork();
    private ConnectivityManager connectivityManager;

    public static ToolNetwork getInstance() {
        return instance;
    }

    /**
     * Must run before isConnected, which uses the manager without a null check; it returns this so
     * init and a query can be chained.
     */
    public ToolNetwork init(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return this;
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
