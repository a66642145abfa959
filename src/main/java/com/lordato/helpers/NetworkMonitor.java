package com.lordato.helpers;

import com.lordato.BaseApplication;

/**
 * Whether the device is online, asked of the application's ConnectivityManager.
 */
public class NetworkMonitor {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return AppUtils.isNetworkConnected(BaseApplication.getInstance());
    }
}
