/*
 * Wraps a single TopOn rewarded-video ad behind the AdvertFunction interface. load creates a fresh
 * ATRewardVideoAd for the unit on the current activity and attaches a listener that passes each
 * SDK event to the ObterexAdvertising delegate, its string-typed result callback and the lifecycle
 * log. It then starts loading with the current user's uid as a local extra. showAd plays the ad
 * only when hasLoaded reports it ready, and otherwise reports a show failure. When there is no
 * current activity, both methods do nothing.
 */
package com.obterex.sdk.advertising.topon;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.advertising.AdvertFunction;
import com.obterex.sdk.advertising.ObterexAdvertising;
import com.obterex.sdk.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

public class ToponRewardAdFunction implements AdvertFunction {
    private static final String TAG = "ToponRewardAdFunction";
    /**
     * Only one ad object is held, whatever the unit. hasLoaded and showAd act on the ad from the
     * most recent load, whatever adUnitId they receive.
     */
    private ATRewardVideoAd rewardAd;

    /**
     * This holder class is initialized only when getInstance first reads INSTANCE, so the
     * singleton is created lazily and only once.
     */
    public static class RewardInner {
        private static final ToponRewardAdFunction INSTANCE = new ToponRewardAdFunction();
    }

    /**
     * ToponHelper calls this by reflection through getMethod("getInstance"), so it must stay
     * public, static and take no arguments.
     */
    public static ToponRewardAdFunction getInstance() {
        return RewardInner.INSTANCE;
    }

    @Override
    public void showAd(String adUnitId) {
        LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, ObterexAdvertising.TAG, "topon start show ad");
        Activity activity = ContextUtils.getCurrentActivity();
        if(activity != null) {
            ObterexAdvertising.Delegate mDelegate = ObterexAdvertising.getInstance().getDelegate();
            // Error code 3392 with AdShowAdFail matches the listener's play-failure path, so
            // callers see the same code for "not loaded" and for a playback failure.
            if(!hasLoaded(adUnitId)) {
                ObterexError error = ObterexError.getInstance();
                error.setErrorInfo(3392, ObterexError.AdShowAdFail);
                error.setExtra("TopOn广告没有加载");
                if (mDelegate != null) {
                    // The ad type reported to the delegate is always "reward", for every event in
                    // this class.
                    mDelegate.onAdFailedToShow("reward", adUnitId, error);
                }
                ObterexAdvertising.getInstance().callbackResult("TopOn_onRewardedVideoAdPlayFailed", adUnitId, null, "current ad not exist");
                ObterexAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "showAd", "ad-show-fail", String.format("ToponRewardFunction: Not Loaded, adFuncType: AdmobReward, adPlatformType: Admob, adUnitId: %s,", adUnitId) + " Error:"+ error.toJsonString());
            }
            else {
                if(rewardAd != null) rewardAd.show(activity);
            }
        }
    }

    @Override
    public void load(String adUnitId) {
        LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, ObterexAdvertising.TAG, "topon start load ad");
        Activity activity = ContextUtils.getCurrentActivity();
        if(activity != null) {
            ObterexAdvertising.Delegate mDelegate = ObterexAdvertising.getInstance().getDelegate();
            // Each load replaces rewardAd and its listener. An ad that loaded earlier, even for
            // the same unit, is dropped without being shown.
            init(adUnitId, activity);
            if(rewardAd != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("user_id", ContextUtils.getCurrentUser().getUid());
                // The user_id extra is set before load() so that it goes with this load request.
                rewardAd.setLocalExtra(map);
                rewardAd.load();
                // This log marks only the start of the request. The real load result arrives later
                // through onRewardedVideoAdLoaded or onRewardedVideoAdFailed.
                LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, ObterexAdvertising.TAG, "topon reward ad has loaded " + "adUnitId success,"+ "adUnitId" + adUnitId + " fpid:" + ContextUtils.getCurrentUser().getUid());
            }
            else {
                ObterexError error = ObterexError.getInstance();
                error.setErrorInfo(3391, ObterexError.AdLoadingAdFail);
                error.setExtra("TopOn广告创建失败");
                if (mDelegate != null) {
                    mDelegate.onAdFailedToLoad("reward", adUnitId, error);
                }
                ObterexAdvertising.getInstance().callbackResult("TopOn_onRewardedVideoAdFailed", adUnitId, null, "topon reward ad has loaded");
                LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, ObterexAdvertising.TAG, "topon reward ad has loaded " + "adUnitId "+ adUnitId);
            }
        }
    }

    public void init(String adUnitId, Activity activity) {
        // The delegate is captured when the ad is created. Every listener callback for this ad
        // uses that value, so a delegate changed after load will not receive this ad's events.
        ObterexAdvertising.Delegate mDelegate = ObterexAdvertising.getInstance().getDelegate();
        rewardAd = new ATRewardVideoAd(activity, adUnitId);
        rewardAd.setAdListener(new ATRewardVideoListener() {
            // On a successful load, the result callback runs before the delegate and the log
            // entry.
            @Override public void onRewardedVideoAdLoaded() {
                ObterexAdvertising.getInstance().callbackResult("TopOn_onRewardedVideoAdLoaded", adUnitId, null, null);
                if (mDelegate != null){
                    mDelegate.onAdLoaded("reward", adUnitId);
                }
                ObterexAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "loadAd", "ad-loaded-success", String.format("ToponRewardFunction:onAdLoaded. adUnitId: %s,", adUnitId));
            }

            // A load failure uses code 3391 with AdLoadingAdFail and carries the SDK's full error
            // text as the extra.
            @Override public void onRewardedVideoAdFailed(AdError adError) {
                ObterexError error = ObterexError.getInstance();
                error.setErrorInfo(3391, ObterexError.AdLoadingAdFail);
                error.setExtra(adError.getFullErrorInfo());
                if (mDelegate != null) {
                    mDelegate.onAdFailedToLoad("reward", adUnitId, error);
                }
                ObterexAdvertising.getInstance().callbackResult("TopOn_onRewardedVideoAdFailed", adUnitId, null, adError.getFullErrorInfo());
                ObterexAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "loadAd", "ad-loaded-fail", String.format("ToponRewardFunction:onAdFailedToLoad. adUnitId: %s,", adUnitId) + " Error:"+ error.toJsonString());
            }

            // Playback start is reported to the delegate as onAdOpened, and the SDK's ad info
            // string is included in the result callback.
            @Override public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                if (mDelegate != null){
                    mDelegate.onAdOpened("reward", adUnitId);
                }
                ObterexAdvertising.getInstance().callbackResult("TopOn_onRewardedVideoAdPlayStart", adUnitId, atAdInfo.toString(), null);
                ObterexAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdOpened", "ad-show-success", String.format("ToponRewardFunction:onAdOpened.  adUnitId: %s,", adUnitId));
            }

            // The end of playback maps to onAdFinished and is written to the terminal log rather
            // than the lifecycle log.
            @Override public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                if (mDelegate != null){
                    mDelegate.onAdFinished("reward", adUnitId);
                }
                ObterexAdvertising.getInstance().callbackResult("TopOn_onRewardedVideoAdPlayEnd", adUnitId, atAdInfo.toString(), null);
                LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, ObterexAdvertising.TAG, String.format("topon reward ad onRewardedVideoAdPlayEnd: %s, adUnitId: %s", atAdInfo.toString(), adUnitId));
            }

            // A playback failure from the SDK is reported the same way as showAd's not-loaded
            // case, but with the SDK's error text and ad info.
            @Override public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                ObterexError error = ObterexError.getInstance();
                error.setErrorInfo(3392, ObterexError.AdShowAdFail);
                error.setExtra(adError.getFullErrorInfo());
                if (mDelegate != null) {
                    mDelegate.onAdFailedToShow("reward", adUnitId, error);
                }
                ObterexAdvertising.getInstance().callbackResult("TopOn_onRewardedVideoAdPlayFailed", adUnitId, atAdInfo.toString(), adError.getFullErrorInfo());
                ObterexAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdFailedToShow", "ad-show-fail", String.format("ToponRewardFunction:onAdFailedToShow. adUnitId: %s,", adUnitId) + " Error:"+ error.toJsonString());
            }

            @Override public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                if (mDelegate != null) {
                    mDelegate.onAdClosed("reward",adUnitId);
                }
                ObterexAdvertising.getInstance().callbackResult("TopOn_onRewardedVideoAdClosed", adUnitId, atAdInfo.toString(), null);
                ObterexAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "loadAd", "ad-close", String.format("ToponRewardFunction:onAdClosed. adUnitId: %s,", adUnitId));
            }

            @Override public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                if (mDelegate != null) {
                    mDelegate.onAdClicked("reward", adUnitId);
                }
                ObterexAdvertising.getInstance().callbackResult("TopOn_onRewardedVideoAdPlayClicked", adUnitId, atAdInfo.toString(), null);
                ObterexAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdClicked", "ad-clicked",  String.format("ToponRewardFunction:onAdClicked.  adUnitId: %s,", adUnitId));
            }

            // The reward callback passes the ad's publisher revenue and network type to
            // onRewarded. Here the result callback fires before the delegate.
            @Override public void onReward(ATAdInfo atAdInfo) {
                ObterexAdvertising.getInstance().callbackResult("TopOn_onReward", adUnitId, atAdInfo.toString(), null);
                if (mDelegate != null) {
                    mDelegate.onRewarded(adUnitId, atAdInfo.getPublisherRevenue(), atAdInfo.getAdNetworkType());
                }
                ObterexAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onUserRewarded", "ad-rewarded", String.format("ToponRewardAdFunction:onRewarded.adUnitId: %s,", adUnitId));
            }
        });
    }

    @Override
    public boolean hasLoaded(@NonNull String adUnitId) {
        return rewardAd != null && rewardAd.isAdReady();
    }
}
