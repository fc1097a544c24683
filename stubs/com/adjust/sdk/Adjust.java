/*
 * Stand-in for Adjust (the Adjust attribution SDK; the Adjust servers are not here): onCreate starts it
 * from the AdjustConfig, gives the device an Adjust id and answers the attribution listener with that id
 * and an organic attribution (the default tracker's token, if one was set). trackEvent records each event
 * of a started SDK in trackedEvents, which tests read, and logs it; events before onCreate are dropped, as
 * Adjust drops them. onPause / onResume follow the app's activity.
 */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Adjust {

    static final String TAG = "Adjust";

    /** Every event tracked since the SDK started, oldest first. */
    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    private static AdjustConfig config;
    private static String adid;

    public static void onCreate(final AdjustConfig adjustConfig) {
        if (config != null) {
            Log.e(TAG, "Adjust already initialized");
            return;
        }
        config = adjustConfig;
        log("start app " + adjustConfig.appToken + " in " + adjustConfig.environment
                + ", event buffering " + adjustConfig.eventBufferingEnabled);
        // This stub makes a random adid at onCreate, unlike Adjust, whose adid comes from its
        // servers, so getAdid is null until then.
        adid = UUID.randomUUID().toString().replace("-", "");
        final AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerToken = adjustConfig.defaultTracker;
        // The attribution here is always organic and made locally; Adjust gets it from its
        // backend.
        attribution.trackerName = "Organic";
        attribution.adid = adid;
        log("attribution " + attribution);
        if (adjustConfig.onAttributionChangedListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adjustConfig.onAttributionChangedListener.onAttributionChanged(attribution);
                }
            });
        }
    }

    public static String getAdid() {
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "Adjust not initialized, event " + event + " dropped");
            return;
        }
        // Kept in the list and logged only, with no token check; Adjust sends the event to its
        // servers.
        trackedEvents.add(event);
        log("track event " + event);
    }

    public static void onResume() {
        log("resumed");
    }

    public static void onPause() {
        log("paused");
    }

    /** The install referrer Adjust's receiver was handed. */
    static void referrer(String referrer) {
        log("install referrer " + referrer);
    }

    private static void log(String message) {
        Log.println(config != null && config.logLevel != null ? config.logLevel.androidLogLevel : Log.INFO, TAG, message);
    }
}
