/*
 * Builds RUM events into JSON bodies and posts them through the shared Volley queue without
 * waiting for an answer. The collector's app id and address are read once, when the singleton is
 * made. Network changes from NetworkChangeReceiver come back through onNetworkChange, which
 * reports the change and, once the device is online, lets BiTraceManager replay what it cached.
 * Events are dropped, not queued, when the device is offline or no address is configured.
 */
package com.wellaza.sdk.core.collection.rum;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.events.RumTraceNormalEvent;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Singleton that posts RUM events to the collector named in the "rum" block of the init config
 * (assets/ddInit.config: {"app_id": ..., "server_url": ...}). Creating it registers
 * NetworkChangeReceiver, so every network change reaches onNetworkChange.
 */
public class DDRumManager {
    private static String TAG = "ddOneSDK--" + DDRumManager.class.getSimpleName();

    /**
     * volatile so the double-checked getInstance never hands another thread a half-built manager.
     */
    private static volatile DDRumManager INSTANCE;
    private final String rumAppId;
    private final String rumServerUrl;
    /**
     * The init config's "bi" block, kept for replaying BI through setBiConfig. It is null when the
     * config has none, and then network changes trigger no replay.
     */
    private final JSONObject biConfig;

    private DDRumManager() {
        Application application = DDSDKCore.getInstance().getApplication();
        JSONObject initConfig = DDSdk.getInstance().getConfigReader().getInitConfig();
        // A channel without init config still gets a manager, but its empty server_url makes send
        // drop every event.
        initConfig = initConfig == null ? new JSONObject() : initConfig;
        JSONObject rum = initConfig.optJSONObject("rum");
        rumAppId = rum == null ? "" : rum.optString("app_id");
        rumServerUrl = rum == null ? "" : rum.optString("server_url");
        biConfig = initConfig.optJSONObject("bi");
        // initialize runs before registering because CONNECTIVITY_ACTION is a sticky broadcast:
        // the current network state arrives right after registerReceiver.
        NetworkChangeReceiver.initialize(application);
        application.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static DDRumManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DDRumManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DDRumManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reports the change as a "network_change" event. Once connected, the BI events cached while
     * offline are replayed (the replay runs in BiTraceManager.setBiConfig).
     */
    public void onNetworkChange(String previousNetworkType, String currentNetworkType) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "network change:" + previousNetworkType + " -> " + currentNetworkType);
        JSONObject properties = new JSONObject();
        try {
            properties.put("previous_network", previousNetworkType);
            properties.put("current_network", currentNetworkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("network_change", properties);
        // All three must hold: a "bi" block exists, the device is now connected, and
        // BiTraceManager reports ready. A change to offline is only reported, and since send drops
        // events while offline, even that report is not posted.
        if (biConfig != null && NetWorkUtil.isNetworkConnected() && BiTraceManager.getInstance().BiIsReady()) {
            BiTraceManager.getInstance().setBiConfig(biConfig);
        }
    }

    public void traceEvent(RumTraceNormalEvent event) {
        send(event.getEventName(), event.getProperties());
    }

    /**
     * Body: {app_id, event, ts, distinct_id, user_id, network_type, carrier?, properties}.
     * Dropped while offline or without a collector address.
     */
    private void send(String eventName, JSONObject properties) {
        // Both checks run before the body is built, so a dropped event costs no session or device
        // lookups.
        if (TextUtils.isEmpty(rumServerUrl)) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "rum server_url not set, drop:" + eventName);
            return;
        }
        if (!NetWorkUtil.isNetworkConnected()) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "offline, drop:" + eventName);
            return;
        }
        Context context = DDSDKCore.getInstance().getApplication();
        JSONObject body = new JSONObject();
        try {
            // The session is read per event, so events after login carry the fpid. With no
            // session, put with a null value removes user_id, so the key is absent rather than
            // null.
            UserSession session = DDSDKCore.getInstance().getUserSession();
            body.put("app_id", rumAppId);
            body.put("event", eventName);
            body.put("ts", System.currentTimeMillis());
            body.put("distinct_id", DeviceUtils.getDistinctId(context));
            body.put("user_id", session == null ? null : session.getFpid());
            body.put("network_type", NetworkChangeReceiver.getCurrentNetworkType());
            // When getCarrierName gives null, put likewise leaves the carrier key out.
            body.put("carrier", NetworkChangeReceiver.getCarrierName(context));
            body.put("properties", properties == null ? new JSONObject() : properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "rum:" + body.toString());
        NetWorkVolley.getINSTANCE().postJson(TAG, rumServerUrl, body.toString());
    }
}
