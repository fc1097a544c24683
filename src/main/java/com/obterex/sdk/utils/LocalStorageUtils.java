/*
 * Passes string, number, boolean and serialized-object storage straight through to the core's
 * local store, and keeps a first-launch marker in that store. Call saveFirstLaunchIfNeed before
 * isFirstLaunch, because the flag lives only in memory and only that call sets it. The stored
 * timestamp survives across runs.
 */
package com.obterex.sdk.utils;

import java.io.Serializable;

/**
 * The obterex SDK's view of the app's one local store: every call goes to
 * com.wellaza.sdk.core.util.LocalStorageUtils, so keys written here are read by the core and the
 * other way round.
 */
public class LocalStorageUtils {
    /**
     * Holds the first launch time in milliseconds. A read of 0 (the default passed below) means no
     * launch has been recorded yet.
     */
    private static final String KEY_FIRST_LAUNCH_TS = "first_launch_ts";

    /**
     * Whether this run is the first one: set by saveFirstLaunchIfNeed.
     */
    private static boolean isFirstLaunch = false;

    public static void save(String key, String value) {
        com.wellaza.sdk.core.util.LocalStorageUtils.save(key, value);
    }

    public static void save(String key, boolean value) {
        com.wellaza.sdk.core.util.LocalStorageUtils.save(key, value);
    }

    public static void save(String key, int value) {
        com.wellaza.sdk.core.util.LocalStorageUtils.save(key, value);
    }

    public static void save(String key, long value) {
        com.wellaza.sdk.core.util.LocalStorageUtils.save(key, value);
    }

    public static String retrieve(String key, String defaultValue) {
        return com.wellaza.sdk.core.util.LocalStorageUtils.retrieve(key, defaultValue);
    }

    public static int retrieveInteger(String key, int defaultValue) {
        return com.wellaza.sdk.core.util.LocalStorageUtils.retrieveInteger(key, defaultValue);
    }

    public static long retrieveLong(String key, long defaultValue) {
        return com.wellaza.sdk.core.util.LocalStorageUtils.retrieveLong(key, defaultValue);
    }

    public static boolean retrieveBoolean(String key, boolean defaultValue) {
        return com.wellaza.sdk.core.util.LocalStorageUtils.retrieveBoolean(key, defaultValue);
    }

    public static void wipe(String key) {
        com.wellaza.sdk.core.util.LocalStorageUtils.wipe(key);
    }

    public static void writeObject(String key, Serializable object) {
        com.wellaza.sdk.core.util.LocalStorageUtils.writeObject(key, object);
    }

    public static Object readObject(String key) {
        return com.wellaza.sdk.core.util.LocalStorageUtils.readObject(key);
    }

    /**
     * Records the time of the first launch once; the run that records it is the first launch.
     */
    public static void saveFirstLaunchIfNeed() {
        // A stored 0 and a missing key look the same here. So if this key is wiped, the next run
        // counts as a first launch again.
        if (retrieveLong(KEY_FIRST_LAUNCH_TS, 0) == 0) {
            save(KEY_FIRST_LAUNCH_TS, System.currentTimeMillis());
            // Only the process that wrote the timestamp sets the flag. Later runs find the key and
            // keep false. A second call in the same run leaves the flag true.
            isFirstLaunch = true;
        }
    }

    public static boolean isFirstLaunch() {
        return isFirstLaunch;
    }
}
