/*
 * Stand-in for Reyun's Tracking (the Reyun install-tracking SDK; the Reyun servers are not here):
 * initWithKeyAndChannelId starts it with the app key and channel, gives the device a Reyun device id
 * and answers the attribution listener with code 200 and an organic attribution for that channel. Every
 * report (register, login, events, orders, payments) is recorded in reports, which tests read, as a JSON
 * object {"what": the call, and its arguments}, and logged.
 */
package com.reyun.tracking.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.reyun.tracking.utils.IAttributionQueryListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Tracking {

    private static final String TAG = "Tracking";

    /** Every report since start, oldest first. */
    public static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static IAttributionQueryListener attributionQueryListener;
    private static String deviceId;
    private static boolean started;

    public static void setAttributionQueryListener(IAttributionQueryListener listener) {
        attributionQueryListener = listener;
    }

    public static void initWithKeyAndChannelId(Application application, InitParameters parameters) {
        deviceId = UUID.randomUUID().toString();
        started = true;
        report(json("what", "init", "appKey", parameters.appKey, "channelId", parameters.channelId, "deviceId", deviceId));
        final IAttributionQueryListener listener = attributionQueryListener;
        if (listener != null) {
            final String attribution = json("channelId", parameters.channelId, "deviceId", deviceId,
                    "attribution", "organic").toString();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(200, attribution);
                }
            });
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setRegisterWithAccountID(String accountId) {
        report(json("what", "register", "accountId", accountId));
    }

    public static void setLoginSuccessBusiness(String accountId) {
        report(json("what", "login", "accountId", accountId));
    }

    public static void setEvent(String eventName) {
        report(json("what", "event", "eventName", eventName));
    }

    public static void setEvent(String eventName, Map<String, Object> params) {
        JSONObject report = json("what", "event", "eventName", eventName);
        try {
            report.put("params", params == null ? new JSONObject() : new JSONObject(params));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        report(report);
    }

    public static void setOrder(String transactionId, String currencyType, float currencyAmount) {
        report(json("what", "order", "transactionId", transactionId, "currencyType", currencyType,
                "currencyAmount", currencyAmount));
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        report(json("what", "payment", "transactionId", transactionId, "paymentType", paymentType,
                "currencyType", currencyType, "currencyAmount", currencyAmount));
    }

    private static void report(JSONObject report) {
        if (!started) {
            Log.e(TAG, "not initialized, report dropped: " + report);
            return;
        }
        reports.add(report);
        Log.i(TAG, "report " + report);
    }

    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
