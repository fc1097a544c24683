/*
 * Collects analytics events on the device, builds a JSON payload for each and posts it to the
 * configured collection server through the shared Volley queue, under a URL carrying a tag, a
 * timestamp and a signature. Everything waits for setBiConfig, which stores the config, marks the
 * manager ready, fills the base maps and replays event files saved earlier. The typed senders pass
 * through traceEvent(KPIType, ...), which uses makeJson for the body and, when offline, writes
 * non-custom events to bi---<millis>.txt files in the app files dir. Session, payment and new-user
 * events share the sessionId and sessionStartTs state that createSessionId and ClearSessionId
 * manage.
 */
package com.wellaza.sdk.core.collection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.collection.biException.UnRunSessionStartExcption;
import com.wellaza.sdk.core.net.DDStringRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.FileUtil;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Before setBiConfig runs, mIsReady is false, and every public sender
 * returns without doing anything.
 */
public class BiTraceManager {
    /**
     * Log tag passed to every LogUtil.terminal and Log.e call in this class.
     */
    private static String TAG = "ddOneSDK--" + BiTraceManager.class.getSimpleName();

    /**
     * Created lazily by getInstance under a class-level lock.
     */
    private static BiTraceManager INSTANCE;
    private BiConfig mBiConfig;
    private String sessionId;
    private Gson gson = null;
    private String BiFilePath;
    /**
     * Becomes true only in setBiConfig. It is never reset in this class, so a later setBiConfig
     * call replaces the config while the manager stays ready.
     */
    private Boolean mIsReady = false;
    private Boolean mIsSessionStarted = false;
    /**
     * Static start time of the current session. createSessionId sets it, and getSessionLength
     * measures from it.
     */
    private static long sessionStartTs;
    /**
     * Age limit for saved event files: 1000 * 60 * 60 * 36 = 129,600,000 ms, which is 36 hours.
     * The product fits in an int before it is widened to long.
     */
    private static long BIEFFECTTS = 1000 * 60 * 60 * 36;
    /**
     * Default properties for the Map overload of traceEvent. addBaseParams fills it. A
     * ConcurrentHashMap rejects null keys and null values.
     */
    private final Map<String, String> baseProperties = new ConcurrentHashMap();
    /**
     * Default top-level attributes for the Map overload. Their session_id and user_id placeholders
     * are replaced on every call.
     */
    private final Map<String, String> baseAttributes = new ConcurrentHashMap();
    /**
     * Tag and key used to sign only the Map overload of traceEvent. The other senders sign with
     * the tag and app id from BiConfig.
     */
    private final String bi_tag;
    private final String bi_key;
    /**
     * Static flag checked by traceEvent(KPIType, ...). While it is false, session, payment and end
     * events throw instead of being sent.
     */
    private static boolean isGameServerIn = false;

    /**
     * Selects the URL tag suffix: customer uses ".custom" and the others use ".core".
     * sessionStart, sessionEnd and payment also replace the event name with a fixed one, while
     * newUser and customer keep the name the caller passed.
     */
    public enum KPIType {
        sessionStart, sessionEnd, payment, newUser, customer
    }

    public static void setIsGameServerIn(boolean isIn) {
        isGameServerIn = isIn;
    }

    public static boolean isGameServerIn() {
        return isGameServerIn;
    }

    private BiTraceManager() {
        bi_tag = "sdk.data.eventcollection";
        bi_key = "YOUR_BI_KEY";
        // Needs the application to be set on DDSDKCore before the first getInstance call. Offline
        // events are written to this directory, which is the same one setBiConfig scans for
        // replay.
        BiFilePath = DDSDKCore.getInstance().getApplication().getFilesDir().getAbsolutePath();
        gson = new GsonBuilder().create();
    }

    /**
     * Double-checked creation: the outer check avoids locking once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating one.
     */
    public static BiTraceManager getInstance() {
        if
        (INSTANCE == null) {
            synchronized
                    (BiTraceManager.class) {
                if
                (INSTANCE == null) {
                    INSTANCE = new
                            BiTraceManager();
                }
            }
        }
        return INSTANCE;
    }

    public BiConfig getBiConfig() {
        return mBiConfig;
    }

    public Boolean BiIsReady() {
        return mIsReady;
    }


    /**
     * The order of steps matters. mBiConfig must be set before addBaseParams, which reads the app
     * tag, and mIsReady must be true before the replay loop, because traceEvent(String, String)
     * returns early when it is false.
     */
    public void setBiConfig(JSONObject jsonObject) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "biconfig:" + jsonObject.toString());
        this.mBiConfig = new BiConfig(jsonObject);
        mIsReady = true;
        addBaseParams();
        // Each file in the files dir is read and passed with its path to the replay overload. That
        // overload expects names of the form bi---<millis>.txt.
        List<String> listFiles = FileUtil.getListFiles(DDSDKCore.getInstance().getApplication().getFilesDir());
        for (
                String file : listFiles) {
            traceEvent(FileUtil.readFileContent(file), file);
        }
    }

    /**
     * Core send path for typed events. It builds the body with makeJson. When offline it saves
     * non-custom events to disk, and when online it posts to biServerUrl with a signed query
     * string. A failed online request is only logged; it is not saved for retry.
     */
    private void traceEvent(KPIType eventType, String event, String properties) {
        if (!mIsReady) {
            return;
        }
        // Custom events and the new_user event that sendNewUser passes go through. While the
        // game-server flag is false, any other event throws UnRunSessionStartExcption back to the
        // caller.
        if (eventType != KPIType.customer && event != "new_user" && !isGameServerIn()) {
            throw new UnRunSessionStartExcption();
        }
        if (mBiConfig != null) {
            String biAppTag = mBiConfig.getBiAppTag();
            // Stores the base app tag before the suffix is added. With an app tag "g1", a
            // sessionStart event is sent under "g1.core" and a custom event under "g1.custom".
            LocalStorageUtils.save("bi_app_key", biAppTag);
            if (eventType == KPIType.customer) {
                biAppTag += ".custom";
            } else {
                biAppTag += ".core";
            }
            switch
                    (eventType) {
                case sessionStart:
                    event = "session_start";
                    break;
                case sessionEnd:
                    event = "session_end";
                    break;
                case payment:
                    event = "payment";
                    break;
            }

            JsonObject paras = null;
            String params = null;
            try {
                // Empty or null properties pass null to makeJson, so only the SDK fields are sent.
                paras = makeJson(event, TextUtils.isEmpty(properties) ? null : new JsonParser().parse(properties).getAsJsonObject());
                params = gson.toJson(paras);
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "params:" + params);
            } catch (JsonParseException | IllegalStateException e) {
                // Properties that are not a JSON object drop the event.
                e.printStackTrace();
                return;
            }
            if (!NetWorkUtil.isNetworkConnected()) {
                // offline: keep non-custom events on disk for a later retry
                if (eventType != KPIType.customer) {
                    String timeStamp = String.valueOf(System.currentTimeMillis());
                    // The file name holds the save time, for example "bi---1000.txt". The replay
                    // overload reads that time back to enforce the 36-hour limit.
                    String FilePath = BiFilePath + File.separator + "bi---" + timeStamp + ".txt";
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "traceEvent:" + params);
                    FileUtil.writeContentToFile(FilePath, params);
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "SAVE KPI EVENT:" + FilePath);
                }
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // The timestamp string signed here is the same millis value written into the URL. The
            // tag and app id are the other two inputs.
            String sign = CipherUtil.makeSignature(biAppTag, String.valueOf(currentTimeMillis), mBiConfig.getBiAppId());
            // The query parameters are appended in the order tag, timestamp, num=1, signature,
            // giving for example <server>?tag=g1.core&timestamp=1000&num=1&signature=<sign>.
            StringBuilder sb = new StringBuilder(mBiConfig.getBiServerUrl());
            sb.append("?");
            sb.append("tag");
            sb.append("=");
            sb.append(biAppTag);
            sb.append("&");
            sb.append("timestamp");
            sb.append("=");
            sb.append(currentTimeMillis);
            sb.append("&");
            sb.append("num");
            sb.append("=");
            sb.append(1);
            sb.append("&");
            sb.append("signature");
            sb.append("=");
            sb.append(sign);
            String url = sb.toString();
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "url:" + url);

            JsonObject paraJson = null;
            try {
                paraJson = new JsonParser().parse(params).getAsJsonObject();
            } catch (JsonIOException e) {
                e.printStackTrace();
                traceZLogEvent(-1024, "bi trace data parser error", e.fillInStackTrace().toString(), null);
                return;
            }

            // Posts params as the body with an empty header map. Both listeners only log the
            // result.
            DDStringRequest stringRequest = new DDStringRequest(url, params, new HashMap<>(), new
                    BiTagListener<String>() {
                        @Override
                        public void onTagResponse(String response, Object tag) {
                            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onResponse:" + response);
                        }
                    }, new
                    Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onErrorResponse:" + error.getMessage());
                        }
                    });
            NetWorkVolley.getINSTANCE().addRquest(stringRequest);
        }

    }


    /**
     * Sends an error report under the tag "<appTag>.bizlog", for example "g1.bizlog". The body
     * carries the error code, message, stack text and user and device fields. Unlike core events,
     * a report made while offline is dropped rather than saved.
     */
    private void traceZLogEvent
            (int
                     errorCode, String
                     errorMsg, String
                     stackInfo, String
                     extraParam) {
        // Also guards against a null config, because the tag and the signature both read
        // mBiConfig.
        if
        (!mIsReady || mBiConfig == null) {
            return;
        }
        String tag = String.format("%s.bizlog", mBiConfig.getBiAppTag());

        JsonObject jsonObject = new JsonObject();
        JsonObject extraPro = null;
        JsonObject properties = new JsonObject();
        try {
            // A non-empty extraParam that is not a JSON object throws out of this method. Both try
            // blocks catch only JsonIOException.
            if (!TextUtils.isEmpty(extraParam)) {
                extraPro = new JsonParser().parse(extraParam).getAsJsonObject();
            }
            UserSession sessionInfo = DDSDKCore.getInstance().getUserSession();
            Context context = DDSDKCore.getInstance().getApplication();
            UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();

            LogUtil.terminal(LogUtil.LogType.d, null, TAG, sessionInfo == null ? "session==null" : "session!=null");

            String tempuserId = sessionInfo == null ? null : sessionInfo.getFpid(); //用户ID
            String cacheLv = userInfo == null ? null : userInfo.getLv();
            String roleId = userInfo == null ? null : userInfo.getRoleId();
            String versionName = DeviceUtils.getGameVersionName(DDSDKCore.getInstance().getApplication());
            int versionCode = DeviceUtils.getGameVersionCode(DDSDKCore.getInstance().getApplication());
            String appVersion = versionName + "." + versionCode;
            try {
                String gameApkChannel = DDSdk.getInstance().ddGetChannelName();

                jsonObject.addProperty("app_id", mBiConfig.getBiAppTag());
                long timestamp = System.currentTimeMillis();
                Log.e(TAG, "bi ts :" + timestamp);
                jsonObject.addProperty("ts", timestamp);
                // With no session id, a placeholder such as "a@1000" is built from the current
                // millis.
                jsonObject.addProperty("session_id", TextUtils.isEmpty(sessionId) ? String.format("a@%s", System.currentTimeMillis()) : sessionId);
                jsonObject.addProperty("user_id", tempuserId);

                jsonObject.addProperty("error_msg", errorMsg);
                jsonObject.addProperty("error_code", errorCode);
                jsonObject.addProperty("log_content", stackInfo);
                jsonObject.addProperty("clientIP", DeviceUtils.getIPAddress(context));
                jsonObject.addProperty("uid", roleId);
                jsonObject.addProperty("level", cacheLv);

                // Caller extras are copied into properties first. The device fields added after
                // them replace any extra with the same key, such as "device" or "os".
                if (extraPro != null) {
                    Set<String> strings = extraPro.keySet();
                    Iterator<String> iterator = strings.iterator();
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        try {
                            properties.add(next, extraPro.get(next));
                        } catch (JsonIOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                properties.addProperty("android_id", DeviceUtils.getAndroidId(context));
                properties.addProperty("device", DeviceUtils.getDeviceName());
                String availableMemorySize = DeviceUtils.getSystemAvaialbeMemorySize();
                if (availableMemorySize != null) {
                    properties.addProperty("available_memory", availableMemorySize);
                }
                properties.addProperty("app_version", appVersion);
                properties.addProperty("os", DeviceUtils.getOsName());
                properties.addProperty("os_version", DeviceUtils.getOsVersion());
                properties.addProperty("device_lang", DeviceUtils.getLanguage(Locale.getDefault()));
                properties.addProperty("channel_name", gameApkChannel);
                properties.addProperty("channel_id", DDSdk.getInstance().getChannelId());
                properties.addProperty("sdk_distinct_id", getDistinctId());
            } catch (JsonIOException e) {
                e.printStackTrace();
            }
            jsonObject.add("properties", properties);

            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "bizlog params:" + gson.toJson(jsonObject));
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
        // Checked after the body is built, so an offline call still does the logging above but
        // sends nothing.
        if (!NetWorkUtil.isNetworkConnected()) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Signs the same way as the core path, but uses the bizlog tag.
        String sign = CipherUtil.makeSignature(tag, String.valueOf(currentTimeMillis), mBiConfig.getBiAppId());
        StringBuilder sb = new StringBuilder(mBiConfig.getBiServerUrl());
        sb.append("?");
        sb.append("tag");
        sb.append("=");
        sb.append(tag);
        sb.append("&");
        sb.append("timestamp");
        sb.append("=");
        sb.append(currentTimeMillis);
        sb.append("&");
        sb.append("num");
        sb.append("=");
        sb.append(1);
        sb.append("&");
        sb.append("signature");
        sb.append("=");
        sb.append(sign);
        String url = sb.toString();
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "url:" + url);
        DDStringRequest stringRequest = new DDStringRequest(url, jsonObject.toString(), new HashMap<>(), new
                BiTagListener<String>() {

                    @Override
                    public void onTagResponse(String response, Object tag) {
                        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onResponse:" + response);
                    }
                }, new
                Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onErrorResponse:" + error.getMessage());
                    }
                });
        NetWorkVolley.getINSTANCE().addRquest(stringRequest);
    }

    /**
     * Replays one saved event file. It deletes files older than BIEFFECTTS, skips the rest while
     * offline, and otherwise posts the file content unchanged under "<appTag>.core". A file is
     * deleted only after a successful send, so a failed send leaves it for the next setBiConfig.
     */
    private void traceEvent(String
                                    properties, String
                                    FilePath) {
        if
        (!mIsReady) {
            return;
        }
        // For a path like "/data/files/bi---1000.txt", the last segment is "bi---1000.txt", and
        // stripping the prefix and suffix leaves "1000".
        String[] split = FilePath.split(File.separator);
        String timestamp = split[split.length - 1].replace("bi---", "").replace(".txt", "");

        File file = new File(FilePath);
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "traceEvent:" + timestamp);
        // A file saved at 1000 and replayed at 129,601,000 or later is at least 36 hours old, so
        // it is deleted unsent.
        if (System.currentTimeMillis() - Long.valueOf(timestamp) >= BIEFFECTTS) {
            file.delete();
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "traceEvent bi timeout ,so delete:" + FilePath);
            return;
        }
        if (!NetWorkUtil.isNetworkConnected()) {
            return;
        }
        // Custom events are never written to disk, so every replayed file goes to the core tag.
        String biAppTag = mBiConfig.getBiAppTag();
        biAppTag += ".core";
        long currentTimeMillis = System.currentTimeMillis();
        String sign = CipherUtil.makeSignature(biAppTag, String.valueOf(currentTimeMillis), mBiConfig.getBiAppId());
        StringBuilder sb = new StringBuilder(mBiConfig.getBiServerUrl());
        sb.append("?");
        sb.append("tag");
        sb.append("=");
        sb.append(biAppTag);
        sb.append("&");
        sb.append("timestamp");
        sb.append("=");
        sb.append(currentTimeMillis);
        sb.append("&");
        sb.append("num");
        sb.append("=");
        sb.append(1);
        sb.append("&");
        sb.append("signature");
        sb.append("=");
        sb.append(sign);
        String url = sb.toString();
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "url:" + url);
        DDStringRequest stringRequest = new DDStringRequest(url, properties, new HashMap<>(), new
                BiTagListener<String>() {
                    @Override
                    public void onTagResponse(String response, Object tag) {
                        // The file is deleted only when the response body is exactly "OK". Any
                        // other reply, and any error, keeps it.
                        if (response.equals("OK")) {
//删除文件
                            String tagStr = (String) tag;
                            if (!TextUtils.isEmpty(tagStr)) {
                                File file = new File(tagStr);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onResponse:" + response);
                    }
                }, new
                Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onErrorResponse:" + error.getMessage());
                    }
                });
        // Sets the file path as the request tag, which is how the success listener above knows
        // which file to delete.
        stringRequest.setTag(FilePath);
        NetWorkVolley.getINSTANCE().addRquest(stringRequest);

    }

    /**
     * Custom events keep the caller's event name. When offline, they are dropped rather than
     * written to disk.
     */
    public void traceCustome(String event, String properties) {
        if (!mIsReady) {
            return;
        }
        traceEvent(KPIType.customer, event, properties);

    }


    /**
     * Builds the common event envelope. The top level holds event, app_id, data_version, ts,
     * session_id and user_id. A nested properties object combines the caller's properties with
     * device, user, channel and install fields. Because caller keys are copied first, any later
     * SDK field with the same key replaces the caller's value.
     */
    public JsonObject makeJson(String event, JsonObject properties) {
        UserSession sessionInfo = DDSDKCore.getInstance().getUserSession();
        Context context = DDSDKCore.getInstance().getApplication();
        UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();

        LogUtil.terminal(LogUtil.LogType.d, null, TAG, sessionInfo == null ? "session==null" : "session!=null");

        // A session_end with no user session is still built and returned. Before that, it reports
        // a -666 bizlog carrying the game id, time, event and properties.
        if (sessionInfo == null && event.equals("session_end")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gameId", DDSDKCore.getInstance().getAppInfo().getAppId());
                jsonObject.put("ts", System.currentTimeMillis());
                jsonObject.put("event", event);
                if (properties != null) {
                    jsonObject.put("property", properties.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendBIZLog(-666, "bi trace event session is null", "sessionNullException", jsonObject.toString());
        }
        String tempuserId = sessionInfo == null ? null : sessionInfo.getFpid(); //用户ID
        String serverId = userInfo == null ? null : String.valueOf(userInfo.getZoneId());
        String cacheLv = userInfo == null ? null : userInfo.getLv();
        String vip = userInfo == null ? null : userInfo.getVip();
        String roleId = userInfo == null ? null : userInfo.getRoleId();
        String createTs = sessionInfo == null ? null : String.valueOf(sessionInfo.getFpidCreateTs()); //用户ID创建时间

        String versionName = DeviceUtils.getGameVersionName(DDSDKCore.getInstance().getApplication());
        int versionCode = DeviceUtils.getGameVersionCode(DDSDKCore.getInstance().getApplication());
        String appVersion = versionName + "." + versionCode;
        JsonObject baseProperties = new JsonObject();
        JsonObject attributes = new JsonObject();

        try {
            String gameApkChannel = DDSdk.getInstance().ddGetChannelName();
            LocalStorageUtils.save("bi_app_key", mBiConfig.getBiAppTag());
            attributes.addProperty("event", event);
            attributes.addProperty("app_id", mBiConfig != null ? mBiConfig.getBiAppTag() : null);
            attributes.addProperty("data_version", mBiConfig != null ? mBiConfig.getDataVersion() : null);
            long timestamp = System.currentTimeMillis();

            Log.e(TAG, "bi ts :" + timestamp);
            attributes.addProperty("ts", timestamp > 0 ? String.valueOf(timestamp) : String.valueOf(System.currentTimeMillis()));
            // With no session id, a placeholder such as "a@1000_emptySessionId" is used.
            attributes.addProperty("session_id", TextUtils.isEmpty(sessionId) ? String.format("a@%s_emptySessionId", System.currentTimeMillis()) : sessionId);
            attributes.addProperty("user_id", tempuserId);
            if (properties != null) {
                Set<String> strings = properties.keySet();
                Iterator<String> iterator = strings.iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    try {
                        baseProperties.add(next, properties.get(next));
                    } catch (JsonIOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            baseProperties.addProperty("android_id", DeviceUtils.getAndroidId(context));
            baseProperties.addProperty("device", DeviceUtils.getDeviceName());
            String inerSDKVersion = DDSDKCore.getInstance().getInerSDKVersion();
            if (TextUtils.isEmpty(inerSDKVersion)) {
                // Default version used when DDSDKCore reports none. addBaseParams uses the same
                // default.
                inerSDKVersion = "1.2.2";
            }
            baseProperties.addProperty("sdk_version", inerSDKVersion);

            baseProperties.addProperty("data_from", "android_phone");

            // The zone, level and vip fields are added only when there is user info. Without it,
            // these keys are absent rather than null.
            if (serverId != null) {
                baseProperties.addProperty("gameserver_id", serverId);
            }
            if (cacheLv != null) {
                baseProperties.addProperty("level", cacheLv);
            }
            if (vip != null) {
                baseProperties.addProperty("vip_level", vip);
            }
            String availableMemorySize = DeviceUtils.getSystemAvaialbeMemorySize();
            if (availableMemorySize != null) {
                baseProperties.addProperty("available_memory", availableMemorySize);
            }
            baseProperties.addProperty("app_version", appVersion);
            baseProperties.addProperty("os", DeviceUtils.getOsName());
            baseProperties.addProperty("os_version", DeviceUtils.getOsVersion());
            baseProperties.addProperty("ip", DeviceUtils.getIPAddress(context));

            Locale locale = context.getResources().getConfiguration().locale;
            // Gives the name of the resources' language in the default locale, for example
            // "French" for a French resource locale under an English default.
            String language = locale.getDisplayLanguage(Locale.getDefault());
            if (language != null) {
                baseProperties.addProperty("lang", language);
            }
            String adid = LocalStorageUtils.retrieve("FP_MARKETING_ADJUST_ID", null);
            if (!TextUtils.isEmpty(adid)) {
                baseProperties.addProperty("adid", adid);
            }
            baseProperties.addProperty("device_lang", DeviceUtils.getLanguage(Locale.getDefault()));
            baseProperties.addProperty("install_source", gameApkChannel);
            baseProperties.addProperty("channel_name", gameApkChannel);
            baseProperties.addProperty("channel_id", DDSdk.getInstance().getChannelId());
            baseProperties.addProperty("game_user_id", roleId);
            baseProperties.addProperty("app_install_ts", DeviceUtils.getFirstInstallTime(context));

            // Without a stored created_ts record, install_ts falls back to the session's creation
            // time, then to the app's first install time. With a record whose fpid matches,
            // install_ts and fpid_create_ts come from the record. With a record for another fpid,
            // neither key is set.
            String createUser = LocalStorageUtils.retrieve("created_ts", "");
            if (!TextUtils.isEmpty(createUser)) {
                // A stored value that is not a JSON object, or that lacks an fpid, throws out of
                // makeJson. Only JsonIOException is caught.
                JsonObject jsonElement = new JsonParser().parse(createUser).getAsJsonObject();
                if (tempuserId != null && tempuserId.equals(jsonElement.get("fpid").getAsString())) {
                    createTs = jsonElement.get("created_ts").getAsString();
                    Log.e(TAG, "userIdCreateTs:" + createTs);
                    baseProperties.addProperty("fpid_create_ts", createTs);
                    baseProperties.addProperty("install_ts", createTs);
                }
            } else {
                baseProperties.addProperty("install_ts", TextUtils.isEmpty(createTs) ? String.valueOf(DeviceUtils.getFirstInstallTime(context)) : createTs);
            }
            String timeZone = DeviceUtils.getCurrentTimeZone();
            if (timeZone != null) {
                baseProperties.addProperty("time_zone", timeZone);
            }
            String imeiString = DeviceUtils.getDeviceId(context);
            if (imeiString != null) {
                baseProperties.addProperty("imei", imeiString);
            }

            // Writes channel_id and channel_name a second time with the same values, so their
            // values are unchanged.
            baseProperties.addProperty("channel_id", DDSdk.getInstance().getChannelId());
            baseProperties.addProperty("channel_name", gameApkChannel);

            if (event.equals("session_end")) {
                // Added only for session_end. Its value is the time in millis since
                // createSessionId last set the start time.
                baseProperties.addProperty("session_length", getSessionLength());
            }
            baseProperties.addProperty("sdk_distinct_id", getDistinctId());
        } catch (
                JsonIOException e) {
            e.printStackTrace();
        }


        // Added outside the try block. createTs can be the value taken from the stored record
        // above rather than the session's own value.
        if (event.equals("new_user")) {
            baseProperties.addProperty("created_ts", createTs);
            baseProperties.addProperty("fpid", tempuserId);
        }
        try {
            attributes.add("properties", baseProperties);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
        return attributes;
    }

    /**
     * Builds payment properties. The price string is parsed as an int and divided by 100 with
     * integer division: "600" gives 6 and "1999" gives 19. A non-numeric price throws
     * NumberFormatException out of this method, and that exception is not caught by the
     * JsonIOException handler.
     */
    private JsonObject makePayParam(OrderParams orderParams) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("iap_product_id", orderParams.getProductId());
            int amount = Integer.parseInt(orderParams.getPrice()) / 100;
            jsonObject.addProperty("amount", String.valueOf(amount));
            jsonObject.addProperty("iap_product_name", orderParams.getProductName());
            jsonObject.addProperty("transaction_id", orderParams.getOrderId());
            jsonObject.addProperty("currency", "CNY");
            int productcount = orderParams.getProductCount();
            // A count of 0 leaves product_count out of the payload.
            if (productcount != 0) {
                jsonObject.addProperty("product_count", orderParams.getProductCount());
            }
            jsonObject.addProperty("gameuserid", orderParams.getRoleId());
            jsonObject.addProperty("server_id", orderParams.getServerId());
            jsonObject.addProperty("server_name", orderParams.getServerName());
            jsonObject.addProperty("user_name", orderParams.getRoleName());

            jsonObject.addProperty("payment_processor", DDSdk.getInstance().ddGetChannelName());

        } catch (
                JsonIOException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Builds the id as "a" + app id + fpid + start millis. For example, app id 12, fpid "u9" and
     * start 1000 give "a12u91000". Without an
     * fpid, both the id and the start time keep their previous values.
     */
    public void createSessionId() {
        UserSession sessionInfo = DDSDKCore.getInstance().getUserSession();
        if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.getFpid())) {
            sessionStartTs = System.currentTimeMillis();
            sessionId = String.format("a%s%s%d", DDSDKCore.getInstance().getAppInfo().getAppId(), sessionInfo.getFpid(), sessionStartTs);
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "CREATE SESSION ID FAIL ,BECAUSE FPID IS NULL");
        }

    }

    /**
     * Returns current millis minus sessionStartTs as a string. For example, a start at 1000 and a
     * call at 61000 give "60000". If no session id was ever created, the start is 0, so the result
     * is the current epoch millis.
     */
    public String getSessionLength() {
        long sessionEndTs = System.currentTimeMillis();
        return String.valueOf(sessionEndTs - sessionStartTs);
    }

    /**
     * Also clears the started flag, so the next sendSessionStart builds a new id and sends again.
     */
    public void ClearSessionId() {
        sessionId = null;
        mIsSessionStarted = false;
    }

    /**
     * Sends at most one session_start between ClearSessionId calls. The flag is set only after
     * traceEvent returns, so a thrown UnRunSessionStartExcption leaves it false and a later call
     * tries again.
     */
    public void sendSessionStart() {
        if (!mIsReady) {
            return;
        }
        if (mIsSessionStarted) {
            return;
        }
        if (TextUtils.isEmpty(sessionId)) {
            createSessionId();
        }
        traceEvent(KPIType.sessionStart, "session_start", null);
        mIsSessionStarted = true;
    }

    /**
     * The id is cleared after the event is built, so the session_end payload still carries the
     * ending session's id and length.
     */
    public void sendSessionEnd() {
        if (!mIsReady) {
            return;
        }
        traceEvent(KPIType.sessionEnd, "session_end", null);
        ClearSessionId();
    }

    /**
     * Builds the payment properties. Without a session id, they are only saved in local storage
     * under delay_bi_payment instead of being sent.
     */
    public void sendPayment(OrderParams payParams) {
        if (!mIsReady) {
            return;
        }
        JsonObject properties = makePayParam(payParams);
        if (TextUtils.isEmpty(sessionId)) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "delay pay bi:" + gson.toJson(properties));
            LocalStorageUtils.save("delay_bi_payment", gson.toJson(properties));
        } else {
            sendPayment(gson.toJson(properties));
        }
    }

    /**
     * Takes properties that are already JSON text. It is also the path used by the overload above
     * once a session id exists.
     */
    public void sendPayment(String properties) {
        if (!mIsReady) {
            return;
        }
        traceEvent(KPIType.payment, "payment", properties);
    }

    /**
     * Makes sure a session id exists first, so the new_user payload carries it when an fpid is
     * available.
     */
    public void sendNewUser() {
        if (!mIsReady) {
            return;
        }

        if (TextUtils.isEmpty(sessionId)) {
            BiTraceManager.getInstance().createSessionId();
        }
        traceEvent(KPIType.newUser, "new_user", null);
    }

    /**
     * Public entry for error reports. traceZLogEvent checks readiness again and also checks the
     * config.
     */
    public void sendBIZLog(int errorCode, String errorMsg, String stackInfo, String extraParam) {
        if (!mIsReady) {
            return;
        }
        traceZLogEvent(errorCode, errorMsg, stackInfo, extraParam);
    }

    /**
     * Fills the maps used by the Map overload of traceEvent. Any exception, such as a null value
     * rejected by ConcurrentHashMap, is printed and stops the fill, so keys after that point stay
     * unset.
     */
    private void addBaseParams() {
        try {
            this.baseProperties.put("sdk_distinct_id", getDistinctId());
            this.baseProperties.put("android_id", DeviceUtils.getAndroidId(DDSDKCore.getInstance().getContext()));
            String versionName = DeviceUtils.getGameVersionName(DDSDKCore.getInstance().getApplication());
            int versionCode = DeviceUtils.getGameVersionCode(DDSDKCore.getInstance().getApplication());
            String appVersion = versionName + "." + versionCode;
            this.baseProperties.put("app_version", TextUtils.isEmpty(appVersion) ? "" : appVersion);
            this.baseProperties.put("lang", DeviceUtils.getLanguage(Locale.getDefault()));
            this.baseProperties.put("os", DeviceUtils.getOsName());
            this.baseProperties.put("os_version", DeviceUtils.getOsVersion());
            this.baseProperties.put("device", DeviceUtils.getDeviceName());
            String currentTimeZone = DeviceUtils.getCurrentTimeZone();
            this.baseProperties.put("time_zone", TextUtils.isEmpty(currentTimeZone) ? "" : currentTimeZone);
            String sdk_version = DDSDKCore.getInstance().getInerSDKVersion();
            this.baseProperties.put("sdk_version", TextUtils.isEmpty(sdk_version) ? "1.2.2" : sdk_version);
            // mBiConfig is set before this method runs from setBiConfig, so "2.0" applies only if
            // the config is null here.
            this.baseAttributes.put("data_version", this.mBiConfig != null ? this.mBiConfig.getDataVersion() : "2.0");
            this.baseAttributes.put("session_id", "unknown");
            this.baseAttributes.put("user_id", "unknown");
            this.baseAttributes.put("app_id", this.mBiConfig.getBiAppTag());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Lighter send path. It starts from copies of the base maps, signs with the fixed bi_tag and
     * bi_key, and posts without checking the network or saving anything to disk.
     */
    public void traceEvent(Map<String, String> properties, String eventName) {
        if (mIsReady && this.mBiConfig != null) {
            // Copies of the base maps, so the changes below do not touch the shared defaults
            // between calls.
            JSONObject eventProperties = new JSONObject(this.baseProperties);
            JSONObject attributes = new JSONObject(this.baseAttributes);
            try {
                // Caller entries replace base properties with the same key. A null map throws
                // here, which the catch below prints, and the partly filled attributes are still
                // sent.
                Iterator<String> keys = properties.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    eventProperties.put(key, properties.get(key));
                }
                eventProperties.put("game_lang", DDSDKCore.getInstance().getCurrentLanguage());
                attributes.put("event", eventName);
                UserSession session = DDSDKCore.getInstance().getUserSession();
                String userId;
                if (session == null) {
                    userId = "unknown";
                } else {
                    userId = session.getFpid();
                }
                // A missing session or an empty fpid gives "unknown", matching the placeholder set
                // in addBaseParams.
                attributes.put("user_id", TextUtils.isEmpty(userId) ? "unknown" : userId);
                attributes.put("session_id", TextUtils.isEmpty(this.sessionId) ? "unknown" : this.sessionId);
                attributes.put("ts", String.valueOf(System.currentTimeMillis()));
                attributes.put("properties", eventProperties);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long ts = System.currentTimeMillis();
            String sign = CipherUtil.makeSignature(bi_tag, String.valueOf(ts), bi_key);
            StringBuilder sb = new StringBuilder(this.mBiConfig.getBiServerUrl());
            sb.append("?");
            sb.append("tag");
            sb.append("=");
            sb.append(bi_tag);
            sb.append("&");
            sb.append("timestamp");
            sb.append("=");
            sb.append(ts);
            sb.append("&");
            sb.append("num");
            sb.append("=");
            sb.append(1);
            sb.append("&");
            sb.append("signature");
            sb.append("=");
            sb.append(sign);
            String url = sb.toString();
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "url:" + url + "\n参数：" + attributes.toString());
            DDStringRequest stringRequest = new DDStringRequest(url, attributes.toString(), new HashMap<>(), new BiTagListener<String>() {
                @Override
                public void onTagResponse(String response, Object tag) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onResponse:" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onErrorResponse:" + error.getMessage());
                }
            });
            NetWorkVolley.getINSTANCE().addRquest(stringRequest);
        }

    }


    /**
     * Delegates to DeviceUtils with the core context. makeJson, traceZLogEvent and addBaseParams
     * all use this value as sdk_distinct_id.
     */
    public String getDistinctId() {
        return DeviceUtils.getDistinctId(DDSDKCore.getInstance().getContext());
    }

}
