/*
 * Posts TGA analytics as one request per call through the shared Volley queue, with no batching
 * and no offline cache. Events go as type "track" with a name; user property operations go as
 * their SetUserType string with no name. The account id lives in LocalStorageUtils and is read on
 * every send. It therefore carries across restarts and applies to all later events once login or
 * the game sets it.
 */
package com.wellaza.sdk.core.collection.tga;

import android.text.TextUtils;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Singleton for the TGA analytics (ThinkingData style): events ("track") and user properties
 * ("user_set", ...), each posted at once to the collector named in the "tga" block of the init
 * config (assets/ddInit.config: {"app_id": ..., "server_url": ...}). The visitor is the device's
 * distinct id; the account id (the fpid at login, or the game's own by tgaLoginByCustomId) is kept
 * across starts.
 */
public class DDTGATraceManager {
    private static String TAG = "ddOneSDK--" + DDTGATraceManager.class.getSimpleName();
    private static final String ACCOUNT_ID_KEY = "dd_tga_account_id";

    private static volatile DDTGATraceManager INSTANCE;
    private final String tgaAppId;
    private final String tgaServerUrl;

    /**
     * The user property operations; the int that Unity passes to TGUserSet is the ordinal.
     */
    public enum SetUserType {
        /**
         * Unity's int is the ordinal, so 0 is user_set and 5 is user_del; reordering these values
         * would change what each Unity int means.
         */
        USER_SET("user_set"), USER_SET_ONCE("user_setOnce"), USER_ADD("user_add"), USER_UNSET("user_unset"),
        USER_APPEND("user_append"), USER_DEL("user_del");

        private final String type;

        SetUserType(String type) {
            this.type = type;
        }
    }

    private DDTGATraceManager() {
        JSONObject initConfig = DDSdk.getInstance().getConfigReader().getInitConfig();
        // Unlike DDRumManager, there is no fallback object: a null init config or a missing "tga"
        // block leaves both strings empty, and send then drops every call.
        JSONObject tga = initConfig == null ? null : initConfig.optJSONObject("tga");
        tgaAppId = tga == null ? "" : tga.optString("app_id");
        tgaServerUrl = tga == null ? "" : tga.optString("server_url");
    }

    public static DDTGATraceManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DDTGATraceManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DDTGATraceManager();
                }
            }
        }
        return INSTANCE;
    }

    public void TGTrace(String eventName) {
        TGTrace(eventName, null);
    }

    public void TGTrace(String eventName, JSONObject properties) {
        send("track", eventName, properties);
    }

    /**
     * Overwrites any earlier id, and no login state is checked.
     */
    public void tgaLoginByCustomId(String customId) {
        LocalStorageUtils.save(ACCOUNT_ID_KEY, customId);
    }

    /**
     * At login the account id is the user's fpid, unless ddParam.config's dd_tga_account_id_custom
     * says that the game sets its own through tgaLoginByCustomId.
     */
    public void tgaLoginByFpid(String fpid) {
        // When the flag is true, the fpid is ignored, so the account id stays whatever
        // tgaLoginByCustomId last saved, or unset.
        if (!LocalStorageUtils.retrieveBoolean("dd_tga_account_id_custom", false)) {
            tgaLoginByCustomId(fpid);
        }
    }

    public void TGUserSet(String jsonString, int type) {
        // Bounds check on the ordinal: 1 maps to USER_SET_ONCE, while -1 or 6 is logged and
        // dropped rather than throwing from values().
        if (type < 0 || type >= SetUserType.values().length) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "TGUserSet unknown type:" + type);
            return;
        }
        try {
            TGUserSet(new JSONObject(jsonString), SetUserType.values()[type]);
        } catch (JSONException e) {
            // Malformed JSON is logged and dropped, and nothing is sent.
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "TGUserSet json error:" + e.getMessage());
        }
    }

    public void TGUserSet(JSONObject properties, SetUserType type) {
        send(type.type, null, properties);
    }

    public String getDistinctId() {
        return DeviceUtils.getDistinctId(DDSDKCore.getInstance().getContext());
    }

    /**
     * Body: {app_id, type, event (track only), ts, distinct_id, account_id (once set), properties}.
     */
    private void send(String type, String eventName, JSONObject properties) {
        if (TextUtils.isEmpty(tgaServerUrl)) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "tga server_url not set, drop:" + type + " " + eventName);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("app_id", tgaAppId);
            body.put("type", type);
            // put with a null value removes the key, so user property calls have no event field.
            // Before any account id is saved, account_id is absent too.
            body.put("event", eventName);
            body.put("ts", System.currentTimeMillis());
            body.put("distinct_id", getDistinctId());
            body.put("account_id", LocalStorageUtils.retrieve(ACCOUNT_ID_KEY, null));
            body.put("properties", properties == null ? new JSONObject() : properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "tga:" + body.toString());
        NetWorkVolley.getINSTANCE().postJson(TAG, tgaServerUrl, body.toString());
    }
}
