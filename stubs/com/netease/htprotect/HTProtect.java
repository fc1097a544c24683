/*
 * Stand-in for NetEase HTProtect (the Yidun anti-cheat SDK; its protection engine and servers are not
 * here): init starts it and answers the callback with 200 on the main looper; setRoleInfo, logOut and
 * ioctl are recorded in calls, which tests read, as a JSON object {"what": the call, and its
 * arguments}, and logged. The stand-in detects nothing, so ioctl answers an empty string.
 */
package com.netease.htprotect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HTProtect {

    private static final String TAG = "HTProtect";

    /** Every call since start, oldest first. */
    public static final List<JSONObject> calls = Collections.synchronizedList(new ArrayList<JSONObject>());

    /**
     * Context and appKey are ignored, and appKey is left out of the record; the real SDK uses them
     * to start its protection.
     */
    public static void init(Context context, String productId, String appKey, int timeout, final HTPCallback callback) {
        record(json("what", "init", "productId", productId, "timeout", timeout));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReceive(200, "init success");
            }
        });
    }

    public static void setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer, int serverId,
            String gameJson) {
        record(json("what", "setRoleInfo", "roleId", roleId, "roleName", roleName, "roleAccount", roleAccount,
                "roleServer", roleServer, "serverId", serverId, "gameJson", gameJson));
    }

    public static void logOut() {
        record(json("what", "logOut"));
    }

    public static String ioctl(int request, String data) {
        record(json("what", "ioctl", "request", request, "data", data));
        return "";
    }

    private static void record(JSONObject call) {
        calls.add(call);
        Log.i(TAG, call.toString());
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
