package com.ixravan.command.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态。
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * @return 当前有已连接的网络时为 true
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        // Uses the Application held by Utils, so Utils.init must have run first or getApp throws.
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network at all also gives false.
        return info != null && info.isConnected();
    }
}
