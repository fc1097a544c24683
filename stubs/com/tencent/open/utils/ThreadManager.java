/*
 * Stand-in for QQ Connect's ThreadManager (the QQ SDK's thread helper):
 * getMainHandler gives a Handler on the main looper, where QQ shares are to be started.
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
