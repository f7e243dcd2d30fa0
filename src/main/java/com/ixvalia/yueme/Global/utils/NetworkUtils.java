/*
 * Reports the type of the active, connected network through ConnectivityManager.
 */
package com.ixvalia.yueme.Global.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    public static final int NETWORK_NONE = -1; // 没有网络

    /**
     * 当前网络类型：ConnectivityManager.TYPE_WIFI、TYPE_MOBILE等，没有可用网络时为NETWORK_NONE
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return NETWORK_NONE;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting or is disconnected counts as none, as does
        // having no active network.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType();
    }
}
