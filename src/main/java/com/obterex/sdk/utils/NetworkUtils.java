/*
 * Hands Volley requests to one queue that the whole SDK shares and that is made when first needed.
 */
package com.obterex.sdk.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The SDK's one Volley queue, made on first use with the application context.
 */
public class NetworkUtils {
    private static RequestQueue requestQueue = null;

    /**
     * Synchronized, so two first calls at the same time build only one queue.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            Context context = ContextUtils.getActiveContext();
            // The application context keeps the long-lived queue from holding on to whichever
            // activity was active.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void add(Request<?> request) {
        getRequestQueue().add(request);
    }
}
