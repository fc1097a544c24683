/*
 * Runs work on the Android main thread. It compares the current thread's looper with the main
 * looper to choose between a direct call and a post.
 */
package com.wellaza.sdk.core.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    /**
     * Runs at once when called on the main thread, otherwise posts to the main looper.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Posted work runs only after the caller returns, so the caller cannot rely on its
            // effects right away.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
