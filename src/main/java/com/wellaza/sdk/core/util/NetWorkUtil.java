/*
 * Answers whether a network is connected right now, reaching the connectivity service through the
 * core's context. A missing service and no active network both count as not connected.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellaza.sdk.core.DDSDKCore;

public class NetWorkUtil {

    /**
     * Whether the device has a connected network now (needs ACCESS_NETWORK_STATE).
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) DDSDKCore.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
