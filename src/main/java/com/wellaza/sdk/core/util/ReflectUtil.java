/*
 * Handles the push-module start hook: invokePushInit writes one debug line through LogUtil,
 * including the flag it was given, and starts nothing.
 */
package com.wellaza.sdk.core.util;

public class ReflectUtil {
    private static String TAG = "ddOneSDK--" + ReflectUtil.class.getSimpleName();

    /**
     * Push would be started here when the app carries a push module; this app has none, so the
     * call is logged and skipped.
     */
    public static void invokePushInit(boolean isDebug) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "no push module in this app, push init skipped (debug:" + isDebug + ")");
    }
}
