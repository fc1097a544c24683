package com.wellaza.sdk.core.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.wellaza.sdk.core.DDSDKCore;

/**
 * Holds the one Volley queue of the core, built from the application context on first use.
 */
public class NetWorkVolley {
    private static volatile NetWorkVolley INSTANCE;
    private final RequestQueue mRequestQueue;

    private NetWorkVolley() {
        mRequestQueue = Volley.newRequestQueue(DDSDKCore.getInstance().getApplication());
    }

    public static NetWorkVolley getINSTANCE() {
        if (INSTANCE == null) {
            synchronized (NetWorkVolley.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetWorkVolley();
                }
            }
        }
        return INSTANCE;
    }

    public void addRquest(Request<?> request) {
        mRequestQueue.add(request);
    }
}
