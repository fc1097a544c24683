/*
 * Keeps the SDK's process-wide state in static fields that other classes read and write, either
 * directly or through getters and setters. initialize sets the game identity and activity and
 * resets the user. startSession and endSession then add or drop the uid, and onUserInfoUpdate
 * merges game-side profile data into the current user and persists part of it through
 * LocalStorageUtils. getActiveContext picks the best available context, falling back to reflection
 * to find the Application. When no header map has been set, the same local store supplies the
 * cg_seid request header.
 */
package com.obterex.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.rum.RumLogUtil;
import com.obterex.sdk.rum.bean.CGNormalReportLog;
import com.wellaza.sdk.core.util.LogUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Static holder for SDK state shared across the process: game id and key, current user, contexts,
 * config, request headers and common parameters. The fields are plain statics with no locking.
 */
public class ContextUtils {


    private static final String LOG_TAG = "ContextUtils";
    /** 版本信息 */
    private static final String SDK_VERSION = "7.0.58.2";
    /**
     * Public and mutable; this class never assigns it, so it stays null until other code does.
     */
    public static String TGA_SECRET_KEY;
    public static String USER_SERVER_PROTOCOL_URL = "https://www.publisher.example/terms-of-service/";
    public static String USER_PRIVACY_PROTOCOL_URL = "http://www.publisher.example/privacy-policy/";
    /**
     * Held weakly so a finished activity can be collected; readers must expect null from get().
     */
    private static WeakReference<Activity> currentActivity;
    /**
     * Starts as an empty UserInfo, so getCurrentUser is non-null until setCurrentUser is given
     * null.
     */
    private static UserInfo currentUser = new UserInfo();
    public static boolean IS_MEDIA_CN;
    public static boolean IS_CHINA;
    public static boolean IS_OFFLINE_GAMES;
    public static boolean IS_VERSION_SIGNATURE = false;
    /**
     * gameId and gameKey are public, so code can replace them without initialize and without the
     * KEY_RECENTLY_GAMEID save.
     */
    public static String gameId;
    public static String gameKey;
    public static String country_code = "";
    /**
     * Request codes 991 to 997 form one range; keep new codes distinct so activity results can be
     * told apart.
     */
    public static final int IMAGE_PICKER_CODE = 992;
    public static final int IMAGE_CROP_CODE = 993;
    public static final int IMAGE_CAMERA_CODE = 994;
    /**
     * 分享到好友
     **/
    public static final int IMAGE_FACEBOOK_SHARE = 995;
    /**
     * 打开相册
     */
    public static final int OPEN_GALLERY = 996;
    public static final int SHARE_TO_MESSENGER_REQUEST_CODE_ADJUST = 997;
    /**
     * 分享到Facebook
     */
    public static final int SHARE_TO_MESSENGER_REQUEST_CODE = 991;
    public static final String PLATFORM = "android";
    public static final String SHOW_PRIVACYPOLICY = "show_privacypolicy";
    public static final String USER_PRIVACY_PROTOCOL = "privacy_policy_url";
    public static final String USER_SERVER_PROTOCOL = "terms_of_service_url";


    public static final String ANTI_CACHE_IMGPATH = "Anti_Cache_ImgPath";
    public static final String ANTI_NATIVE_IMGNAME = "Anti_Native_ImgName";

    /** Server name定义 */
    public static final String SERVICE_NAME = "service_name";
    /** KEY定义 */
    public static final String KEY_TOKEN = "CONTEXT_UTILS_TOKEN";
    public static final String KEY_RECENTLY_GAMEID = "CONTEXT_UTILS_RECENTLY_GAMEID";
    public static final String KEY_SENDER_ID = "CONTEXT_UTILS_SENDER_ID";
    public static final String KEY_RECENTLY_SERVERID = "CONTEXT_UTILS_RECENTLY_SERVERID";
    public static final String KEY_RECENTLY_USERID = "CONTEXT_UTILS_RECENTLY_USERID";
    public static final String KEY_RECENTLY_LEVEL = "CONTEXT_UTILS_RECENTLY_LEVEL";
    public static final String KEY_RECENTLY_VIPLEVEL = "CONTEXT_UTILS_RECENTLY_VIPLEVEL";
    public static final String ACTION = "action";
    private static boolean isIdCardVerify = false;
    /** 网络状态信息 */
    private static String externalIp;
    /** 应用程序是在前台还是后台状态，true 是在前台 */
    private static boolean isAppInForeground;
    /** true 离线模式 false 在线模式 **/
    private static boolean isOffLineMode = false;
    /**
     * Starts non-null; setConfigParams creates it again if it is ever null.
     */
    private static HashMap<String, String> configHashMap = new HashMap<>();
    private static JSONObject fpcsToolsConfig = null;
    private static String ddcommonWebConfig = null;
    public static String fpcsFileName = "";
    /**
     * Returned by getAcc until setAcc replaces it; setAcc accepts null as well.
     */
    private static String acc = "APA";
    /**
     * Set by setCurrentContext; getActiveContext ranks it after the application and before the
     * activity.
     */
    private static WeakReference<Context> mContext;
    /**
     * A strong reference; once it is set, getApplication stops using reflection.
     */
    private static Application application;
    /**
     * Created lazily by setNormalKV, so it is null until the first put and getNormalKV checks for
     * that.
     */
    private static HashMap<String, Object> commonParamsPool;
    /** cg_seid参数 */
    private static HashMap<String, String> requestHeaderHM;
    private static String processName;
    private static boolean mainProcess;
    /** Id of the current foreground session, null while the app is stopped. */
    private static String sessionId;
    /*server speed calibration*/
    public static final String CN_TS_CALIBRATION = "https://ts.publisher-cn.example/ts";
    public static final String GLOBAL_TS_CALIBRATION = "https://devops-ts.publisher.example/ts";
    public static boolean isShowPrivacyWindow = false;
    /**
     * 传递onNewIntent 参数
     */
    public static Intent onNewIntent = null;

    /**
     * Unity版本号
     **/
    public static String unitySdkVersion;
    /**
     * 广告配置
     **/
    /**Topon**/
    public static final String AD_TOPON_CSJ_CONTROLLER = "AD_TOPON_CSJ_CONTROLLER";
    public static final String AD_TOPON_GDT_CONTROLLER = "AD_TOPON_GDT_CONTROLLER";
    public static final String AD_TOPON_SIGMOB_CONTROLLER = "AD_TOPON_SIGMOB_CONTROLLER";
    public static final String AD_TOPON_KS_CONTROLLER = "AD_TOPON_KS_CONTROLLER";

    public static final String DISABLE_B2B_AD_UNIT_IDS = "disable_b2b_ad_unit_ids";
    public static final String AD_MAX_KEYWORDS = "ad_max_keywords";
    /**
     * 促销码
     */
    public static final String PROMOTION_APPLICABLE = "promotion_applicable";

    /**
     * @param activity 当前Activity
     * @param gameId   游戏id
     * @param gameKey  游戏签名
     */
    public static void initialize(Activity activity, String gameId, String gameKey) {
        // Each call replaces the current user with an empty UserInfo and stores gameId under
        // KEY_RECENTLY_GAMEID.
        currentUser = new UserInfo();
        // Replaces any earlier activity reference; a later setCurrentActivity replaces this one in
        // turn.
        currentActivity = new WeakReference<Activity>(activity);
        ContextUtils.gameId = gameId;
        ContextUtils.gameKey = gameKey;
        LocalStorageUtils.save(KEY_RECENTLY_GAMEID, gameId);
    }

    public static String getConfigParams(String configName) {
        if (configHashMap != null) {
            // A key that was never set returns null, not "".
            return configHashMap.get(configName);
        }
        return "";
    }

    public static String getProcessName() {
        return processName;
    }

    public static void setProcessName(String processName) {
        ContextUtils.processName = processName;
    }

    public static boolean isMainProcess() {
        return mainProcess;
    }

    public static void setMainProcess(boolean mainProcess) {
        ContextUtils.mainProcess = mainProcess;
    }

    public static void setConfigParams(String configName, String configValue) {
        if (configHashMap == null) {
            configHashMap = new HashMap<>();
        }
        // A repeated name overwrites the earlier value, and a null value is stored and read back
        // as null.
        configHashMap.put(configName, configValue);
    }

    public static boolean isIdCardVerify() {
        return isIdCardVerify;
    }

    public static void setIsIdCardVerify(boolean isIdCardVerify) {
        ContextUtils.isIdCardVerify = isIdCardVerify;
    }

    public static String getExternalIp() {
        return externalIp;
    }

    /**
     * FPCS 使用 不在初始化
     *
     * @param externalIp Network info
     */
    @Deprecated
    public static void setExternalIp(String externalIp) {
        ContextUtils.externalIp = externalIp;
    }

    public static boolean getIsAppInForeground() {
        return isAppInForeground;
    }

    public static void setIsAppInForeground(boolean isAppInForeground) {
        ContextUtils.isAppInForeground = isAppInForeground;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getGameKey() {
        return gameKey;
    }

    /**
     * Null before initialize or setCurrentActivity, and again once the activity has been
     * garbage-collected.
     */
    public static Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        } else {
            return null;
        }

    }

    public static void setCurrentActivity(Activity currentActivity) {
        // A null activity is wrapped as well, so getCurrentActivity then returns null through
        // get() rather than through its null check.
        ContextUtils.currentActivity = new WeakReference<Activity>(currentActivity);
    }

    public static void setCurrentUser(UserInfo currentUser) {
        // Accepts null, in which case getUserId returns "" and startSession later creates a new
        // user.
        ContextUtils.currentUser = currentUser;
    }

    public static UserInfo getCurrentUser() {
        return ContextUtils.currentUser;
    }


    /**
     * Gives "" instead of null when there is no user or the uid is empty.
     */
    public static String getUserId() {
        if (getCurrentUser() != null && !TextUtils.isEmpty(getCurrentUser().getUid())) {
            return getCurrentUser().getUid();
        }
        return "";
    }


    public static void setApplication(Application application) {
        ContextUtils.application = application;
    }

    /**
     * Without setApplication, every call repeats the reflection lookup, because its result is not
     * stored.
     */
    public static Application getApplication() {
        if (application == null) {
            return getCurApplication();
        }
        return application;
    }

    public static void setUnitySdkVersion(String unitySdkVersion) {
        ContextUtils.unitySdkVersion = unitySdkVersion;
    }

    /**
     * A Unity version takes precedence. For example, "2.1" gives "U2.1"; otherwise SDK_VERSION is
     * returned.
     */
    public static String getSdkVersion() {
        if (!TextUtils.isEmpty(unitySdkVersion)) {
            return String.format("U%s", unitySdkVersion);
        } else {
            return SDK_VERSION;
        }
    }

    public static void setAcc(String acc) {
        ContextUtils.acc = acc;
    }

    public static String getAcc() {
        return acc;
    }

    public static boolean isOffLineMode() {
        return isOffLineMode;
    }

    public static void setIsOffLineMode(boolean isOffLineMode) {
        ContextUtils.isOffLineMode = isOffLineMode;
    }

    public static void setFpcsToolsConfig(JSONObject fpcoolsConfig) {
        ContextUtils.fpcsToolsConfig = fpcoolsConfig;
    }

    public static JSONObject getFpcsToolsConfig() {
        return fpcsToolsConfig;
    }

    public static void setDdcommonWebConfig(String ddcommonWebConfig) {
        ContextUtils.ddcommonWebConfig = ddcommonWebConfig;
    }

    public static String getDdcommonWebConfig() {
        return ddcommonWebConfig;
    }

    /**
     * A null or empty header map is rebuilt from the stored "cg_seid" value under the header name
     * "cg-seid". The method never returns null, but the empty map it returns when nothing is
     * stored is not kept, so entries put into it are lost.
     */
    public static HashMap<String, String> getRequestHeader() {
        //消除崩溃因子
        if (requestHeaderHM == null || requestHeaderHM.size() <= 0) {
            // This runs only while no non-empty map is held, so a stored value never overrides
            // headers set through setRequestHeaderHM.
            String cgSeid = LocalStorageUtils.retrieve("cg_seid", null);
            if (!TextUtils.isEmpty(cgSeid)) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("cg-seid", cgSeid);//新Key值
                // Goes through the setter, which keeps only non-empty maps; this map always has
                // its one entry, so it is kept.
                setRequestHeaderHM(hashMap);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "getRequestHeader from local");
            }
        }

        if (requestHeaderHM == null) {
            return new HashMap<>();
        }

        return requestHeaderHM;
    }

    public static void setRequestHeaderHM(HashMap<String, String> requestHeader) {
        //消除崩溃因子
        if (requestHeader != null && requestHeader.size() > 0) {
            // A null or empty map is ignored and the previous headers stay, so this setter cannot
            // clear them. The caller's map is stored as given, so later changes the caller makes
            // to it change the headers too.
            ContextUtils.requestHeaderHM = requestHeader;
        }
    }

    public static void setCurrentContext(Context context) {
        // The context is held weakly; passing null makes getCurrentContext return null.
        mContext = new WeakReference<Context>(context);
    }

    public static Context getCurrentContext() {
        return mContext != null ? mContext.get() : null;
    }

    /**
     * 获取最优 Context 优先级 application > Current > Activity
     *
     * @return
     */
    public static Context getActiveContext() {
        // Order of preference: the application (including the reflection fallback), then the
        // current context, then the current activity.
        Context applicationContext = getApplication();
        if (applicationContext != null) {
            return applicationContext;
        }
        if(mContext != null && mContext.get() != null) {
            return mContext.get();
        }
        Activity activityContext = getCurrentActivity();
        if(activityContext != null) {
            return activityContext;
        }
        return null;
    }

    public static void onUserInfoUpdate(UserInfo userInfo) {
        // 用户信息更新
        if (null != userInfo) {
            // The values are copied into the existing current user through update rather than by
            // replacing the object, and the uid is not among the values passed.
            getCurrentUser().update(userInfo.getGameServerId(), userInfo.getGameUserId(), userInfo.getGameUserName(), userInfo.getLevel(),
                    userInfo.getVipLevel(), userInfo.isPaidUser());
            // Only the server id, level and vip level are persisted; the user id, name and paid
            // flag stay in memory. The saved values are read back from the current user, so they
            // are whatever update stored.
            LocalStorageUtils.save(KEY_RECENTLY_SERVERID, getCurrentUser().getGameServerId());
            LocalStorageUtils.save(KEY_RECENTLY_LEVEL, getCurrentUser().getLevel());
            LocalStorageUtils.save(KEY_RECENTLY_VIPLEVEL, getCurrentUser().getVipLevel());

            // The whole UserInfo is logged through its string form as a debug RUM report.
            RumLogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                    .logLevel(LogUtil.LogType.d)
                    .logType(LogUtil.NetLogType.rum)
                    .methodName("onUserInfoUpdate")
                    .logs("UserInfoUpdate:"+userInfo)
                    .build());
        }
    }

    /**
     * The Map form DDProxy passes (serverId, userId, userName, userLevel, vip) goes through the
     * UserInfo form above, so the same keys are stored. The paid flag is kept as it was.
     */
    public static void onUserInfoUpdate(Map<String, String> userInfo) {
        if (null != userInfo) {
            UserInfo info = new UserInfo();
            // A missing key passes null for that field. For example, a map holding only serverId
            // and userId gives null name, level and vip.
            info.update(userInfo.get("serverId"), userInfo.get("userId"), userInfo.get("userName"), userInfo.get("userLevel"),
                    userInfo.get("vip"), getCurrentUser().isPaidUser());
            onUserInfoUpdate(info);
        }
    }

    /**
     * Called at login with the account's uid. The current user keeps what was already set on it
     * (its social info from the login response), only the uid is added.
     */
    public static void startSession(String uid) {
        // Covers a user set to null through setCurrentUser; otherwise the existing user object is
        // kept and only its uid changes.
        if (currentUser == null) {
            currentUser = new UserInfo();
        }
        currentUser.setUid(uid);
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "startSession uid:" + uid);
    }

    /**
     * Called at logout: the logged-out user is replaced by an empty one, so getCurrentUser() stays
     * non-null and its uid is null.
     */
    public static void endSession() {
        currentUser = new UserInfo();
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "endSession");
    }

    /**
     * A new id for each time the app comes to the foreground (ObterexSdk.onStart).
     */
    public static void createSessionId() {
        // Replaces any previous id without a check, so two foreground starts in a row give two
        // different ids.
        sessionId = UUID.randomUUID().toString();
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "createSessionId:" + sessionId);
    }

    public static void clearSessionId() {
        // Until createSessionId runs again, the session id stays null.
        sessionId = null;
    }

    @SuppressLint("PrivateApi")
    private static Application getCurApplication() {
        Application application = null;
        // Tries ActivityThread.currentApplication first, then AppGlobals.getInitialApplication.
        // Any exception is printed and null is returned, so callers must handle null.
        try {
            @SuppressLint("PrivateApi")
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            // invoke is given null as its target because the method looked up here is static;
            // setAccessible allows the call even where access checks would refuse it.
            Method declaredMethod = clazz.getDeclaredMethod("currentApplication");
            declaredMethod.setAccessible(true);
            application = (Application) declaredMethod.invoke(null);
            if (application == null) {
                // 捞一下
                Class<?> clazzGlobal = Class.forName("android.app.AppGlobals");
                Method declaredMethodGlobal = clazzGlobal.getDeclaredMethod("getInitialApplication");
                declaredMethodGlobal.setAccessible(true);
                application = (Application) declaredMethodGlobal.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return application;
    }

    public static void setNormalKV(String key, Object value) {
        // The pool is created on first use; putting an existing key overwrites its value, and a
        // null value is stored as is.
        if (commonParamsPool == null) {
            commonParamsPool = new HashMap<>();
        }
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[CG-BASE-FUNC] setNormalKV：" + key + "--" + value);
        commonParamsPool.put(key, value);
        // The key is read back right after the put, so this log shows what the pool now holds for
        // it.
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[CG-BASE-FUNC] setNormalKV commonParamsPool：" + key + "--" + commonParamsPool.get(key));
    }

    public static Object getNormalKV(String key) {
        // Returns null both for a missing key and for a key stored with a null value; only the log
        // line tells them apart.
        if (commonParamsPool != null && commonParamsPool.containsKey(key)) {
            Object value = commonParamsPool.get(key);
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[CG-BASE-FUNC] getNormalKV commonParamsPool：" + key + "--" + value);
            return value;
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[CG-BASE-FUNC] getNormalKV commonParamsPool：" + key + "-- null");
        }
        return null;
    }
}
