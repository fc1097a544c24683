/*
 * Stand-in for TopOn/AnyThink's ATSDK (the TopOn ad SDK's setup; no ad network or TopOn server here):
 * init, the settings and the custom map (the user id) are logged, testModeDeviceInfo answers the
 * device's ids. The reward videos themselves are ATRewardVideoAd's.
 */
package com.anythink.core.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ATSDK {

    private static final String TAG = "ATSDK";
    private static final String VERSION = "standin-6.0.0";

    private static boolean networkLogDebug;

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void initCustomMap(Map<String, Object> map) {
        Log.i(TAG, "custom map " + map);
    }

    public static String getSDKVersionName() {
        return VERSION;
    }

    public static void integrationChecking(Context context) {
        Log.i(TAG, "integration: stand-in, no ad networks");
    }

    /**
     * Only logs; TopOn's init starts the SDK.
     */
    public static void init(Context context, String appId, String appKey) {
        Log.i(TAG, "init app " + appId + (networkLogDebug ? " (network log debug)" : ""));
    }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
        JSONObject info = new JSONObject();
        try {
            info.put("AndroidID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            // Always empty here; TopOn reports the advertising id.
            info.put("GAID", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.deviceInfo(info.toString());
    }
}
