/*
 * Wraps the single Volley RequestQueue shared by the core's senders and offers postJson for the
 * posts of the RUM and TGA collectors. The queue is built from DDSDKCore's application on first
 * use, so that application must already be set before the first request.
 */
package com.wellaza.sdk.core.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.BiTagListener;
import com.wellaza.sdk.core.util.LogUtil;

import java.util.HashMap;

/**
 * Holds the one Volley queue of the core, built from the application context on first use.
 */
public class NetWorkVolley {
    private static volatile NetWorkVolley INSTANCE;
    /**
     * Made once in the constructor; requests from every caller share Volley's dispatcher threads.
     */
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

    /** POSTs a JSON body to a collector; its answer or error is only logged under the caller's tag. */
    public void postJson(final String logTag, String url, String body) {
        // Answers and errors are only logged under the caller's tag, and no retry policy beyond
        // Volley's default is set.
        addRquest(new DDStringRequest(url, body, new HashMap<String, String>(), new BiTagListener<String>() {
            @Override
            public void onTagResponse(String response, Object tag) {
                LogUtil.terminal(LogUtil.LogType.d, null, logTag, "onResponse:" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.terminal(LogUtil.LogType.d, null, logTag, "onErrorResponse:" + error.getMessage());
            }
        }));
    }
}
