/*
 * Stand-in for TopOn/AnyThink's ATRewardVideoAd (a TopOn reward-video placement; no ad network here):
 * load gets the stand-in's own video for any placement id and answers onRewardedVideoAdLoaded (an empty
 * id answers onRewardedVideoAdFailed); show plays it to the end and answers play start, play end, the
 * reward and close, in that order. A loaded video is shown once. Every answer is posted on the main
 * looper, as the SDK answers.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ATRewardVideoAd {

    private static final String TAG = "ATRewardVideoAd";

    private final String placementId;
    private ATRewardVideoListener listener;
    private final Map<String, Object> localExtra = new HashMap<>();
    private boolean ready;

    /**
     * The context is ignored here; the real SDK keeps it to load the ad.
     */
    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> map) {
        localExtra.clear();
        if (map != null) {
            localExtra.putAll(map);
        }
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        Log.i(TAG, "load placement " + placementId + " extra " + localExtra);
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailed(new AdError("3001", "placement id is empty"));
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    /**
     * The activity is ignored and nothing is displayed, unlike the real SDK, which plays the ad
     * over it. Here show answers the whole sequence even when no load came first and ready is
     * false.
     */
    public void show(Activity activity) {
        final ATAdInfo info = new ATAdInfo(UUID.randomUUID().toString(), placementId, "RewardedVideo");
        ready = false;
        Log.i(TAG, "show placement " + placementId + " for " + localExtra.get("user_id"));
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onRewardedVideoAdPlayStart(info);
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
                listener.onRewardedVideoAdClosed(info);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
