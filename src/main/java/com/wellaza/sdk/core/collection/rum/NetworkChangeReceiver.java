/*
 * Broadcast receiver that caches the last active NetworkInfo in a static field. On each broadcast
 * it reports the previous and current network type labels to DDRumManager.onNetworkChange.
 * initialize seeds the cache; without it the first broadcast reports the previous type as "NONE".
 * getCurrentNetworkType and getCarrierName read the cache rather than querying the system again.
 * Mobile networks resolve to a radio technology label only when READ_PHONE_STATE is granted.
 */
package com.wellaza.sdk.core.collection.rum;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.wellaza.sdk.core.DDSDKCore;

/**
 * 网络状态变化
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Shared by all receiver instances and the static queries; only initialize and onReceive write
     * it.
     */
    private static android.net.NetworkInfo currentNetworkInfo;

    public static void initialize(Context context) {
        android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to the SDK application context when none is supplied.
        if (context == null) {
            context = DDSDKCore.getInstance().getApplication();
        }
        // Any exception is printed and the report skipped. If it is thrown after the cache update,
        // the cache keeps the new value anyway.
        try {
            // Captured before the overwrite so both old and new types can be reported; e.g., a
            // WiFi-to-LTE change reports "WIFI" then "LTE".
            android.net.NetworkInfo previousNetworkInfo = currentNetworkInfo;
            android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
            String previousNetworkType = getNetworkType(context, previousNetworkInfo);
            String currentNetworkType = getNetworkType(context, currentNetworkInfo);
            DDRumManager.getInstance().onNetworkChange(previousNetworkType, currentNetworkType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflects the last broadcast or initialize call, not a live query.
     */
    public static String getCurrentNetworkType() {
        Context context = DDSDKCore.getInstance().getApplication();
        return getNetworkType(context, currentNetworkInfo);
    }

    /**
     * Returns null unless the cached network is mobile; no permission check is made before reading
     * the operator name.
     */
    public static String getCarrierName(Context context) {
        String carrierName = null;
        if (currentNetworkInfo != null && currentNetworkInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = telephonyManager.getNetworkOperatorName();
        }
        return carrierName;
    }

    /**
     * Null info gives "NONE"; a type not listed below gives "UNKNOWN".
     */
    private static String getNetworkType(Context context, android.net.NetworkInfo networkInfo) {
        String networkType;
        if (networkInfo == null) {
            networkType = "NONE";
        } else {
            switch (networkInfo.getType()) {
                case android.net.ConnectivityManager.TYPE_BLUETOOTH:
                    networkType = "BLUETOOTH";
                    break;
                case android.net.ConnectivityManager.TYPE_DUMMY:
                    networkType = "DUMMY";
                    break;
                case android.net.ConnectivityManager.TYPE_ETHERNET:
                    networkType = "ETHERNET";
                    break;
                case android.net.ConnectivityManager.TYPE_MOBILE:
                    TelephonyManager telephonyManager =
                            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Without READ_PHONE_STATE the mobile case reports "UNKNOWN" instead of asking
                    // TelephonyManager for the radio type.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        networkType = "UNKNOWN";
                    } else {
                        networkType = getCurrentTelephonyNetworkType(telephonyManager.getNetworkType());
                    }
                    break;
                case android.net.ConnectivityManager.TYPE_WIFI:
                    networkType = "WIFI";
                    break;
                case android.net.ConnectivityManager.TYPE_WIMAX:
                    networkType = "WIMAX";
                    break;
                case android.net.ConnectivityManager.TYPE_VPN:
                    networkType = "VPN";
                    break;
                default:
                    networkType = "UNKNOWN";
                    break;
            }
        }
        return networkType;
    }

    /**
     * Maps TelephonyManager radio constants to labels; e.g., NETWORK_TYPE_LTE gives "LTE". Any
     * constant not listed, including NETWORK_TYPE_UNKNOWN (0), gives "UNKNOWN".
     */
    private static String getCurrentTelephonyNetworkType(int type) {
        String networkType;
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkType = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkType = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkType = "EVD0 rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = "EVD0 rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkType = "EVD0 rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkType = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "UMTS";
                break;
            default:
                networkType = "UNKNOWN";
        }
        return networkType;
    }
}
