/*
 * Wraps the Adjust attribution SDK as a singleton marketing helper. initialize reads tokens and
 * flags from a JSON config, builds an AdjustConfig with an attribution listener and an optional
 * default tracker, and then starts Adjust. The attribution callback saves the adid to local
 * storage and keeps the click label in a static field, which the callback or onUserLogin passes to
 * ObterexSdk.marketingListener once a uid is known. onUserLogin records the uid that
 * onUserInfoUpdate attaches to the first-launch event, so login has to come before the user-info
 * update for that event to be sent. Pause, resume and install-referrer calls are forwarded to
 * Adjust.
 */
package com.obterex.sdk.marketing.adjust;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ChannelUtil;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ObterexAdjustHelper extends BaseMarketingHelper {
    // TAG for logging.
    private static final String LOG_TAG = ObterexAdjustHelper.class.getSimpleName();

    // Singleton instance.
    private static final ObterexAdjustHelper instance = new ObterexAdjustHelper();

    // Store adjust id.
    private static final String KEY_ADJUST_ID = "FP_MARKETING_ADJUST_ID";

    // Get instance of the adjust service helper.
    public static ObterexAdjustHelper getInstance() { return instance; }

    // Adjust helper params.
    private String appToken;
    /**
     * Required config key; onUserInfoUpdate sends this event.
     */
    private String firstLaunchEventToken;
    /**
     * Optional; while null or empty, onNewUser sends nothing.
     */
    private String newUserEventToken;
    /**
     * When true, onUserInfoUpdate sends the first-launch event on every call, not only on the
     * first launch.
     */
    private boolean isResendEventEnabled;
    private boolean isOPenOaid = false;
    private boolean isOPenImei = false;

    // Store adjust click label.
    private static String adjustClickLabel;

    /**
     * Set by onUserLogin; while it is null or empty, onUserInfoUpdate only logs.
     */
    private String mUid = null;

    @Override
    public void initialize(JSONObject config) throws Exception {
        Log.i(LOG_TAG, "adjust helper init with config data");

        // helperInitialized is set only at the end, so a call that throws partway leaves it false
        // and a later call retries from the start.
        if (isHelperInitialized()) {
            return;
        }

        // getString throws JSONException when the key is absent, so app_token and
        // first_launch_event_token are mandatory; the other keys keep their defaults when absent.
        appToken = config.getString("app_token");

        firstLaunchEventToken = config.getString("first_launch_event_token");

        if (config.has("new_user_event_token")) {
            newUserEventToken = config.getString("new_user_event_token");
        }

        if (config.has("enable_resend_event")) {
            isResendEventEnabled = config.getBoolean("enable_resend_event");
        }

        if (config.has("enable_open_oaid")) {
            isOPenOaid = config.getBoolean("enable_open_oaid");
        }

        if (config.has("enable_open_imei")) {
            isOPenImei = config.getBoolean("enable_open_imei");
        }

        String environment = RuntimeConstantsUtils.getEnvironment();

        AdjustConfig adjustConfig = new AdjustConfig(ContextUtils.getCurrentActivity(), appToken, environment);
        adjustConfig.setLogLevel(LogLevel.VERBOSE);
        // With buffering off, each tracked event is sent on its own instead of being batched.
        adjustConfig.setEventBufferingEnabled(false);

        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                Log.i(LOG_TAG, "adjustAttribution.trackerToken = " + adjustAttribution.trackerToken);
                Log.i(LOG_TAG, "adjustAttribution.trackerName = " + adjustAttribution.trackerName);
                Log.i(LOG_TAG, "adjustAttribution.clickLabel = " + adjustAttribution.clickLabel);
                // Persisting the adid gives getAdjustId a fallback while Adjust.getAdid still
                // returns null.
                if (adjustAttribution.adid != null) {
                    LocalStorageUtils.save(KEY_ADJUST_ID, adjustAttribution.adid);
                }
                if (adjustAttribution.clickLabel != null) {
                    adjustClickLabel = adjustAttribution.clickLabel;
                    // Checks the current user from ContextUtils, not mUid; without a uid the label
                    // is only kept, and onUserLogin delivers it later.
                    if (ContextUtils.getCurrentUser().getUid() != null && ObterexSdk.marketingListener != null) {
                        ObterexSdk.marketingListener.onReceiveMarketingMessage(
                                "adjust",
                                adjustClickLabel,
                                ContextUtils.getCurrentUser().getUid());
                    }
                }
            }
        });
        // An empty default means the default tracker is set only when a non-empty key is found.
        String trackerToken = ChannelUtil.getAdjustKey(ContextUtils.getCurrentActivity(), "");
        if (!TextUtils.isEmpty(trackerToken)) {
            Log.e(LOG_TAG, "trackerToken:" + trackerToken);
            adjustConfig.setDefaultTracker(trackerToken);
        }
        // Both readers are enabled before Adjust.onCreate; the flags default to false unless the
        // config turns them on.
        if (isOPenOaid) {
            AdjustOaid.readOaid(ContextUtils.getCurrentActivity().getApplicationContext());
        }
        if (isOPenImei) {
            AdjustImei.readImei();
        }
        Adjust.onCreate(adjustConfig);


        // The config and flag are stored only after Adjust has started; the getAdjustId call that
        // follows only logs the id.
        helperConfig = config;
        helperInitialized = true;
        getAdjustId();
    }

    /**
     * 获取adjustId
     */
    public String getAdjustId() {
        String id = Adjust.getAdid();
        // Null until attribution has arrived in this or an earlier session and the stored value
        // exists.
        if (id == null)
            id = LocalStorageUtils.retrieve(KEY_ADJUST_ID, null);
        LogUtil.e(LOG_TAG, "ADJUSTID:" + id);
        return id;
    }

    /**
     * Adjust helper trace event.
     *
     * @param eventToken Event token to register the event.
     */
    public void adjustTrackEvent(String eventToken) {
        Log.i(LOG_TAG, "adjust helper trace event token = " + eventToken);
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    /**
     * Adjust helper stop oaid trace event.
     */
    public void stopOaid() {
        // Only undoes OAID reading when the config enabled it.
        if (isOPenOaid) {
            AdjustOaid.doNotReadOaid();
        }
    }

    @Override
    public void onPause() {
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        Adjust.onResume();
    }

    @Override
    public void onUserLogin(final String uid) {
        Log.i(LOG_TAG, "Adjust helper onUserLogin.");

        mUid = uid;

        // Covers a click label that arrived before login; a label that arrives after login is sent
        // by the attribution callback instead.
        if (uid != null && adjustClickLabel != null) {
            Log.i(LOG_TAG, "Adjust helper onReceiveMarketingMessage.");
            if (ObterexSdk.marketingListener != null) {
                ObterexSdk.marketingListener.onReceiveMarketingMessage("adjust", adjustClickLabel, uid);
            }
        }
    }

    @Override
    public void onUserInfoUpdate(Map<String, String> userInfo) {
        Log.i(LOG_TAG, "Adjust helper onUserLogin.");
        if (TextUtils.isEmpty(mUid)) {
            LogUtil.e(LOG_TAG, "Adjust helper onUserInfoUpdate." + userInfo);
        } else if (ObterexSdk.isFirstLaunch() || isResendEventEnabled) {
            AdjustEvent event = new AdjustEvent(firstLaunchEventToken);
            event.addCallbackParameter("fpid", mUid);
            if (userInfo.containsKey("userId"))
                event.addCallbackParameter("role_id", userInfo.get("userId"));
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void onNewUser(String uid) {
        if (!TextUtils.isEmpty(newUserEventToken)) {
            AdjustEvent event = new AdjustEvent(newUserEventToken);
            // An empty uid still sends the event, only without the fpid parameter.
            if (!TextUtils.isEmpty(uid))
                event.addCallbackParameter("fpid", uid);
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        Log.i(LOG_TAG, "Adjust send install referrer");
        // A fresh receiver is used only to pass the broadcast on to Adjust.
        AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
        adjustReferrerReceiver.onReceive(context,intent);
    }


    /**
     * Adjust helper trace event.
     *
     * @param eventToken Event token to register the event.
     * @param param      Params of the event.
     */
    public void adjustTrackEvent(String eventToken, HashMap<String, String> param) {
        Log.i(LOG_TAG, "adjust helper trace event token = " + eventToken + "params:" + param);
        AdjustEvent event = new AdjustEvent(eventToken);
        // A null or empty map sends the event without callback parameters.
        if (param != null && param.size() > 0) {
            Set<String> keys = param.keySet();
            for (String key : keys) {
                event.addCallbackParameter(key, param.get(key));
            }
        }
        Adjust.trackEvent(event);
    }
}
