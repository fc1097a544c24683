/*
 * Wraps the Reyun tracking SDK as a singleton marketing helper. initialize does its work only when
 * the config supplies a non-empty app_key. It registers a listener that stores successful
 * attribution results, resolves a channel id, starts Tracking, and after 5 seconds sends the Reyun
 * device id to the TGA trace manager. Login and registration reports are also posted to a
 * main-thread handler with a 5-second delay, and onDestroy cancels every pending post. Event,
 * order and payment methods pass through to Tracking. Order and payment are skipped until
 * initialization has succeeded, and getAttribution reads back the stored attribution JSON.
 */
package com.obterex.sdk.marketing.reyun;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ChannelUtil;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;
import com.reyun.tracking.utils.IAttributionQueryListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexReyunHelper extends BaseMarketingHelper {
    // TAG for logging.
    private static final String LOG_TAG = ObterexReyunHelper.class.getSimpleName();

    // Singleton instance.
    private static final ObterexReyunHelper instance = new ObterexReyunHelper();

    // Get the instance of the reyun helper.
    public static ObterexReyunHelper getInstance() { return instance; }

    // Reyun app key.
    private static String appKey = "";

    /**
     * Fallback channel id. In initialize, manifest meta-data overrides it, and a non-empty
     * ChannelUtil channel overrides both.
     */
    private static String channelId = "_default_";

    // Uid of the user.
    private String mUid = null;

    // Main thread handler for delayed reports.
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void initialize(JSONObject config) throws Exception {
        Log.i(LOG_TAG, "reyun helper init with config data");

        if (isHelperInitialized()) {
            return;
        }

        if (config.has("app_key")) {
            appKey = config.getString("app_key");
        }

        // Without a key, helperInitialized stays false, so setOrder and setPayment do nothing and
        // a later initialize call tries again.
        if (!TextUtils.isEmpty(appKey)) {

            Tracking.setAttributionQueryListener(new IAttributionQueryListener() {
                @Override
                public void onComplete(int code, String resultJsonStr) {
                    Log.d(LOG_TAG, "Complete code:" + code + " result:" + resultJsonStr);
                    // Only results with code 200 are stored, replacing any earlier one; other
                    // codes are only logged.
                    if (code == 200) {
                        LocalStorageUtils.save(KEY_ATTRIBUTION_QUERY_KEY, resultJsonStr);
                    }
                }
            });

            // A missing key, or any failure reading meta-data (logged), leaves channelId unchanged.
            try {
                // A null metaData bundle also ends up in the catch block as a
                // NullPointerException.
                ApplicationInfo appInfo = ContextUtils.getCurrentActivity().getPackageManager().getApplicationInfo(ContextUtils.getCurrentActivity().getPackageName(), PackageManager.GET_META_DATA);
                channelId = appInfo.metaData.getString("dd_sdk_reyun_channel_id", channelId);
            } catch (Exception e) {
                Log.e(LOG_TAG, "get dd_sdk_reyun_channel_id fail");
            }
            //初始化SDK
            InitParameters initParameters = new InitParameters();
            initParameters.appKey = appKey;

            // Example: meta-data "m1" with ChannelUtil "c2" gives channelId "c2"; an empty
            // ChannelUtil result gives "m1"; with neither, "_default_" is used.
            String localChannel = ChannelUtil.getChannel(ContextUtils.getCurrentActivity(), "");
            if (!TextUtils.isEmpty(localChannel)) {
                Log.e(LOG_TAG,"localChannel:" + localChannel);
                channelId = localChannel;
            }

            Log.e(LOG_TAG,"localChannel1:" + localChannel);
            initParameters.channelId = channelId;
            Tracking.initWithKeyAndChannelId(ContextUtils.getCurrentActivity().getApplication(), initParameters);

            // Runs on the main looper 5000 ms after start-up; any exception from reading the id or
            // building the JSON is caught and logged.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        String deviceId = Tracking.getDeviceId();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("cg_reyun_device_id", deviceId);

                        Log.d(LOG_TAG, "DDTGATraceManager deviceId:" + deviceId);
                        DDTGATraceManager.getInstance().TGUserSet(jsonObject, DDTGATraceManager.SetUserType.USER_SET);
                    }catch (Exception e){
                        Log.d(LOG_TAG, "DDTGATraceManager:" + e.getMessage());
                    }
                }
            }, 5000);

            helperInitialized = true;
            Log.d(LOG_TAG, "reyun init status:" + helperInitialized);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onUserLogin(final String uid) {
        Log.i(LOG_TAG, "Reyun helper onUserLogin.");
        mUid = uid;
        // A null or empty uid is still stored in mUid but is not reported. The runnable captures
        // this uid, so a later login does not change what it sends.
        if (!TextUtils.isEmpty(uid)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(LOG_TAG, "Reyun helper onUserLogin report.uid：" + uid);
                    Tracking.setLoginSuccessBusiness(uid);
                }
            }, 5000);
        }
    }

    @Override
    public void onNewUser(final String uid) {
        Log.i(LOG_TAG, "Reyun helper onNewUser.");
        // Same 5-second main-thread delay as the login report, and onDestroy cancels it the same
        // way.
        if (!TextUtils.isEmpty(uid)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(LOG_TAG, "Reyun helper onNewUser report.uid：" + uid);
                    Tracking.setRegisterWithAccountID(uid);
                }
            }, 5000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending runnable on this handler, including delayed
            // device-id, login and registration reports.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void traceData(String eventName) {
        Log.i(LOG_TAG, "Reyun helper TraceData." + isHelperInitialized());
            Tracking.setEvent(eventName);
    }

    public void traceDataWithParam(String eventName, String json) {
        Log.i(LOG_TAG, "Reyun helper TraceDataWithParam." + isHelperInitialized());
            // Entries whose string value is "" are dropped, and getString turns non-string values
            // into strings; {"a":"1","b":""} becomes {a=1}. If the JSON fails to parse, the event
            // is still sent with the entries collected so far, which may be none.
            Map<String, Object> map = new HashMap<String, Object>();
            try {
                JSONObject params = new JSONObject(json);
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = params.getString(key);
                    if (!"".equals(value)) {
                        map.put(key, value);
                    }

                }
                Log.i(LOG_TAG, "Reyun helper TraceDataWithParam map." + map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Tracking.setEvent(eventName, map);
    }

    /**
     * Shared by the attribution listener, which writes it, and getAttribution, which reads it.
     */
    public static final String KEY_ATTRIBUTION_QUERY_KEY = "KEY_ATTRIBUTION_QUERY_KEY";

    public String getAttribution() {
        // Returns "" until a code-200 attribution result has been stored.
        return LocalStorageUtils.retrieve(KEY_ATTRIBUTION_QUERY_KEY, "");
    }

    public void setOrder (String transactionId, String currencyType, Float currencyAmount) {
        Log.i(LOG_TAG, "Reyun helper setOrder." + isHelperInitialized());
        // Skipped silently before initialize succeeds, so the order is not queued for later.
        if (isHelperInitialized()) {
            Tracking.setOrder(transactionId, currencyType, currencyAmount);
        }
    }

    public void setPayment(String transactionId, String paymentType, String currencyType, Float currencyAmount) {
        Log.i(LOG_TAG, "Reyun helper setPayment." + isHelperInitialized());
        if (isHelperInitialized()) {
            Tracking.setPayment(transactionId, paymentType, currencyType, currencyAmount);
        }
    }

}
