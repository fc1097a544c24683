/*
 * Defines the template every channel build extends. The public ddOpen methods do the core's
 * bookkeeping (session, init state, config, analytics) and then call the abstract hooks. The
 * channel's results come back through wrapper callbacks that update DDSDKCore before reaching the
 * game. The single instance is made by reflection from a fixed class name. ddOpenInit must run
 * first: it stores the channel's ConfigReader, hands out the init config and fills the
 * supported-method map that the reflective helpers depend on. The lifecycle methods keep
 * DDSDKCore's current activity in step with the foreground.
 */
package com.wellaza.sdk.core.openApi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obterex.sdk.utils.ContextUtils;
import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.InternationlApi;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.customer.Delegate;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.funpluscommon.params.LoginParam;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel template. The game (DDSdkUnityWrapper, the launch activities, DDApplication) calls
 * the public ddOpenXxx and lifecycle methods; they do the core's part and call the protected
 * ddXxx hooks that the channel (DDProxy) implements. There is one channel per build, created by
 * name, because the core cannot name it at compile time.
 */
public abstract class DDSdk {
    private static String TAG = "ddOneSDK--" + DDSdk.class.getSimpleName();
    /**
     * Loaded by name in getInstance, so every build must ship a class here that extends DDSdk and
     * has an accessible no-argument constructor.
     */
    private static final String CHANNEL_PROXY = "com.wellaza.sdk.funpluscommon.DDProxy";
    /**
     * Manifest meta-data with the base address of the time server; its "/ts" answers {"ts": millis}.
     */
    private static final String META_TS_CALIBRATION_SERVER = "ts_calibration_server";

    /**
     * volatile for the double-checked creation in getInstance.
     */
    private static volatile DDSdk INSTANCE;
    /**
     * Static, so the static shareResultCallBack can reach it without an instance; registering
     * again replaces it.
     */
    private static SDKInterface.ShareResultCallBack mShareResultCallBack;

    /**
     * Method name to the class that holds it, filled by ddInitSupportMethods.
     */
    protected HashMap<String, String> mSupportMethods;
    /**
     * The product ids the game sells, for channels that query their products.
     */
    protected ArrayList<String> mProductIds;
    /**
     * Where a channel with customer service delivers its results.
     */
    protected Delegate mClientDelegate;

    /**
     * Read when each result arrives (see mInternalInitCallBack), so re-registering redirects later
     * results. When null, results stop after the core's own bookkeeping.
     */
    private SDKInterface.InitCallBack mInitCallBack;
    /**
     * Fallback for ddOpenPay calls that pass no callback; may be null.
     */
    private SDKInterface.PayCallBack mPayCallBack;
    /**
     * DEFAULT until setLoginType picks another; read through getLoginType.
     */
    private LoginType mLoginType = LoginType.DEFAULT;

    /**
     * Login ways the game can ask for; Unity passes the ordinal (ddOpenSDKSetLginType).
     */
    public enum LoginType {
        DEFAULT, GUEST, WECHAT, QQ, MOBILE
    }

    public enum UserInfoType {
        CREATE_ROLE, LOGIN, ROLE_LEVEL_CHANGE, EXIST
    }

    public enum Languages {
        ZH_CN, ZH_TW, EN, JA, KO
    }

    /**
     * The channel proxy, created by name on first use.
     */
    public static DDSdk getInstance() {
        if (INSTANCE == null) {
            synchronized (DDSdk.class) {
                if (INSTANCE == null) {
                    try {
                        // Any failure (class absent, abstract, or without a usable no-argument
                        // constructor) is rethrown unchecked to the first caller, and INSTANCE
                        // stays null so a later call tries again.
                        INSTANCE = (DDSdk) Class.forName(CHANNEL_PROXY).getDeclaredConstructor().newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException("channel proxy missing: " + CHANNEL_PROXY, e);
                    }
                }
            }
        }
        return INSTANCE;
    }

    public static void setApplicationInited(Application application) {
        // Must run before anything reads the application from DDSDKCore, such as the first Volley
        // request, DDShareSDK or DDRumManager's creation.
        DDSDKCore.getInstance().setApplication(application);
    }

    /**
     * Asks the time server for its clock in the background and logs how far the device clock is
     * off. A failure is only logged.
     */
    public static void handleCalibrate() {
        // The context is read on the caller's thread. Each call starts a new plain thread for the
        // network work, so the caller never blocks.
        final Context context = DDSDKCore.getInstance().getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Default address, replaced when the manifest meta-data names a server.
                String url = ContextUtils.CN_TS_CALIBRATION;
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (info.metaData != null && info.metaData.getString(META_TS_CALIBRATION_SERVER) != null) {
                        url = info.metaData.getString(META_TS_CALIBRATION_SERVER) + "/ts";
                    }
                    // sent and received bracket the whole exchange, including the connection
                    // setup.
                    long sent = System.currentTimeMillis();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    long received = System.currentTimeMillis();
                    long serverTs = new JSONObject(sb.toString()).getLong("ts");
                    // The offset assumes the server stamped its time halfway through the exchange.
                    // For example, sent 1000, received 1200 and ts 1150 give a midpoint of 1100
                    // and an offset of +50 ms: the device is 50 ms behind. The offset is only
                    // logged, not applied.
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "calibrate: server ts " + serverTs + ", device clock off by " + (serverTs - (sent + received) / 2) + " ms");
                } catch (Exception e) {
                    // Any failure, from bad meta-data to a missing "ts" key, ends here; the url in
                    // the message shows which server was tried.
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "calibrate failed (" + url + "): " + e);
                }
            }
        }).start();
    }

    /**
     * Sets the passport and payment server addresses.
     */
    public static void setRemoteUrl(String passportUrl, String paymentUrl) {
        RemoteManager.getInstance().setRemotUrl(passportUrl, paymentUrl);
    }

    /**
     * Share results from the share libraries, passed to the game's share callback.
     */
    public static void shareResultCallBack(SDKInterface.SharePlatform platform, SDKInterface.ShareRespType respType) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "shareResultCallBack:" + platform + " " + respType);
        // Results that arrive before ddOpenRegisterShareCallBack are dropped, not held.
        if (mShareResultCallBack != null) {
            mShareResultCallBack.onResp(platform, respType);
        }
    }

    // ======================== the channel's part ========================

    public abstract int getChannelId();

    public abstract String getVersion();

    public abstract String ddGetChannelName();

    public abstract boolean hasLogin();

    public abstract boolean channelHasExistView();

    /**
     * Asked once by ddOpenInit and again, directly, when DDRumManager and DDTGATraceManager are
     * first built.
     */
    public abstract ConfigReader getConfigReader();

    public abstract void ddSubmitUserInfo(UserInfoType userInfoType, UserInfo userInfo, SDKInterface.CompleteCallBack completeCallBack);

    /**
     * Receives mInternalInitCallBack, never the game's callback, so every init, logout and account
     * event passes through the core first.
     */
    protected abstract void ddInit(SDKInterface.InitCallBack initCallBack);

    /**
     * Receives a wrapper from ddOpenLogin. Its succeed must carry the session JSON in msg, or the
     * game is told the login failed.
     */
    protected abstract void ddLogin(SDKInternalCallBack.LoginCallBack loginCallBack);

    /**
     * @param extra the channel's extra pay fields (ddPayExtr) as JSON, or null
     */
    protected abstract void ddPay(OrderParams orderParams, String extra, SDKInterface.PayCallBack payCallBack);

    protected abstract HashMap<String, String> ddPayExtr();

    /**
     * Called after the core has taken over the session of a login, before the game hears of it.
     */
    protected abstract void ddDoAfterLogin();

    protected abstract void ddLogOut(SDKInterface.LogoutCallBack logoutCallBack);

    protected abstract void ddExit(SDKInterface.ExitCallBack exitCallBack);

    /**
     * Runs before ddInit. If it leaves mSupportMethods null, every supported-method call reports
     * NoSuchMethodException.
     */
    protected abstract void ddInitSupportMethods();

    // ======================== init ========================

    /**
     * Replaces the callback registered before; results that arrive later go to the one
     * registered at that time.
     */
    public void ddOpenRegisterInitCallBack(SDKInterface.InitCallBack initCallBack) {
        mInitCallBack = initCallBack;
    }

    public SDKInterface.InitCallBack ddOpenGetInitCallBack() {
        return mInitCallBack;
    }

    public void ddOpenRegisterShareCallBack(SDKInterface.ShareResultCallBack shareResultCallBack) {
        mShareResultCallBack = shareResultCallBack;
    }

    /**
     * The channel keeps the callback it gets here for all its later events, so it is handed one
     * that forwards each call to the callback registered at the time of the call.
     */
    private final SDKInterface.InitCallBack mInternalInitCallBack = new SDKInterface.InitCallBack() {
        @Override
        public void initSucceed(String msg) {
            // The init state is set before the game's callback runs, so ddOpenCheckInit already
            // answers true inside initSucceed.
            DDSDKCore.getInstance().setDDSdkInitState(true);
            if (mInitCallBack != null) {
                mInitCallBack.initSucceed(msg);
            }
        }

        @Override
        public void initFailed(String msg) {
            // A failed init also resets the state, so a later failure undoes an earlier success.
            DDSDKCore.getInstance().setDDSdkInitState(false);
            if (mInitCallBack != null) {
                mInitCallBack.initFailed(msg);
            }
        }

        @Override
        public void switchAccount(boolean success, String uid, String sessionKey, String msg) {
            if (mInitCallBack != null) {
                mInitCallBack.switchAccount(success, uid, sessionKey, msg);
            }
        }

        @Override
        public void LogoutSucceed() {
            // The session is dropped before the game hears of it, so ddOpenCheckLogin and
            // ddOpenGetUid already give false and "" inside LogoutSucceed.
            DDSDKCore.getInstance().clearUserSession();
            if (mInitCallBack != null) {
                mInitCallBack.LogoutSucceed();
            }
        }

        @Override
        public void LogoutFailed(String msg) {
            if (mInitCallBack != null) {
                mInitCallBack.LogoutFailed(msg);
            }
        }

        @Override
        public void commonCallBack(String json) {
            if (mInitCallBack != null) {
                mInitCallBack.commonCallBack(json);
            }
        }
    };

    public void ddOpenInit() {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddOpenInit channel:" + getChannelId());
        // Stored first because applyInitConfig reads the reader back from DDSDKCore rather than
        // from the channel.
        DDSDKCore.getInstance().mConfigReader = getConfigReader();
        // Before the channel install, so that the SDK's own install events (game_start) reach BI.
        applyInitConfig();
        // Filled before ddInit so supported methods can already be checked from within the init
        // callbacks.
        ddInitSupportMethods();
        ddInit(mInternalInitCallBack);
    }

    /**
     * Hands the parts of the channel's init config to their owners: "share" to DDShareSDK, "bi"
     * to BiTraceManager; starts DDRumManager.
     */
    private void applyInitConfig() {
        ConfigReader configReader = DDSDKCore.getInstance().mConfigReader;
        // A channel with no reader or no config skips every owner below, RUM included, so
        // NetworkChangeReceiver is not registered in that case.
        JSONObject initConfig = configReader == null ? null : configReader.getInitConfig();
        if (initConfig == null) {
            LogUtil.terminal(LogUtil.LogType.w, null, TAG, "no init config: share and bi stay unset");
            return;
        }
        JSONObject shareConfig = initConfig.optJSONObject("share");
        if (shareConfig != null) {
            // The share block is handed over as a string. DDShareSDK is given the application, so
            // setApplicationInited must have run before this.
            DDShareSDK.getInstance(DDSDKCore.getInstance().getApplication()).setConfig(shareConfig.toString());
        }
        JSONObject biConfig = initConfig.optJSONObject("bi");
        if (biConfig != null) {
            // The same block DDRumManager keeps for replays when the network returns.
            BiTraceManager.getInstance().setBiConfig(biConfig);
        }
        // RUM reads its own block; creating it registers NetworkChangeReceiver.
        DDRumManager.getInstance();
    }

    public boolean ddOpenCheckInit() {
        return DDSDKCore.getInstance().getDDSdkInitState();
    }

    // ======================== login / logout ========================

    public void setLoginType(int loginType) {
        // Out-of-range ordinals fall back to DEFAULT rather than throw: 2 gives WECHAT, while 5 or
        // -1 gives DEFAULT.
        mLoginType = loginType >= 0 && loginType < LoginType.values().length ? LoginType.values()[loginType] : LoginType.DEFAULT;
    }

    public LoginType getLoginType() {
        return mLoginType;
    }

    /**
     * The channel logs in; the core makes the channel session (JSON with fpid, session_key, ...)
     * its own and tells the game the fpid and session key.
     */
    public void ddOpenLogin(final SDKInterface.LoginCallBack loginCallBack) {
        ddLogin(new SDKInternalCallBack.LoginCallBack() {
            @Override
            public void succeed(LoginParam loginParam, String msg) {
                try {
                    // Any failure while parsing msg or storing the session, including a null
                    // loginParam, ends the login as failed, and ddDoAfterLogin and the TGA step
                    // are then skipped.
                    DDSDKCore.getInstance().persistUserSession(new JSONObject(msg), loginParam.getUid(), loginParam.getToken());
                } catch (Exception e) {
                    LogUtil.terminal(LogUtil.LogType.e, null, TAG, "login session unreadable: " + e.getMessage());
                    loginCallBack.failed("login session unreadable: " + e.getMessage());
                    return;
                }
                // Runs after the session is stored, so the channel's post-login work already finds
                // it in DDSDKCore.
                ddDoAfterLogin();
                UserSession session = DDSDKCore.getInstance().getUserSession();
                // The TGA account becomes the fpid unless dd_tga_account_id_custom is set. Either
                // way it is in place before the game's succeed can send events.
                DDTGATraceManager.getInstance().tgaLoginByFpid(session.getFpid());
                // The game gets the passport's fpid and session key, not the channel's uid and
                // token, plus the raw session JSON.
                loginCallBack.succeed(session.getFpid(), session.getSessionKey(), msg);
            }

            @Override
            public void failed(String msg) {
                // Failure and cancel pass straight through, and any stored session is left as it
                // was.
                loginCallBack.failed(msg);
            }

            @Override
            public void cancelled() {
                loginCallBack.cancelled();
            }
        });
    }

    public boolean ddOpenCheckLogin() {
        UserSession session = DDSDKCore.getInstance().getUserSession();
        // A session held past its expiry counts as logged out here, while the getters below still
        // return its fpid and key.
        return session != null && System.currentTimeMillis() < session.getExpireIn();
    }

    /**
     * The current session as JSON, or "" when nobody is logged in.
     */
    public String ddOpenGetUserSession() {
        UserSession session = DDSDKCore.getInstance().getUserSession();
        // Gives "" rather than null, so callers always get a string.
        return session == null ? "" : session.toString();
    }

    public String ddOpenGetUid() {
        UserSession session = DDSDKCore.getInstance().getUserSession();
        return session == null ? "" : session.getFpid();
    }

    public String ddOpenGetToken() {
        UserSession session = DDSDKCore.getInstance().getUserSession();
        return session == null ? "" : session.getSessionKey();
    }

    public void persistUserSession(JSONObject userJson, String channelUid, String channelToken) throws JSONException {
        // Lets a channel store a session it obtained outside ddOpenLogin. Unlike ddOpenLogin, it
        // neither runs ddDoAfterLogin nor sets the TGA account.
        DDSDKCore.getInstance().persistUserSession(userJson, channelUid, channelToken);
    }

    /**
     * The channel logs out; the core drops the session and tells the game through the registered
     * InitCallBack.
     */
    public void ddOpenLogOut() {
        ddLogOut(new SDKInterface.LogoutCallBack() {
            @Override
            public void succeed() {
                // Goes through the internal callback so the session is cleared and the game hears
                // through its InitCallBack, not through a logout callback of its own.
                mInternalInitCallBack.LogoutSucceed();
            }
        });
    }

    // ======================== pay ========================

    /**
     * The standing pay callback, used by pays that bring none.
     */
    public void ddOpenSetPayCallBack(SDKInterface.PayCallBack payCallBack) {
        mPayCallBack = payCallBack;
    }

    public void setProductIds(ArrayList<String> productIds) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "setProductIds:" + productIds);
        // Held by reference for the channel to read; nothing here validates the list.
        mProductIds = productIds;
    }

    public void ddOpenPay(OrderParams orderParams, SDKInterface.PayCallBack payCallBack) {
        // The channel's extra fields are sent as one JSON string: a map {server: s1} becomes
        // {"server":"s1"}, and a null map gives null.
        HashMap<String, String> extra = ddPayExtr();
        // The per-call callback wins over the standing one; with neither, the channel receives
        // null.
        ddPay(orderParams, extra == null ? null : new JSONObject(extra).toString(), payCallBack != null ? payCallBack : mPayCallBack);
    }

    // ======================== game data ========================

    public void ddOpenSubmitUserInfo(UserInfoType userInfoType, UserInfo userInfo, SDKInterface.CompleteCallBack completeCallBack) {
        // Stored in the core before the channel sees it, so the latest role data is kept even if
        // the channel's submit fails.
        DDSDKCore.getInstance().setUserInfo(userInfo);
        ddSubmitUserInfo(userInfoType, userInfo, completeCallBack);
    }

    public void ddOpenGameServerIn() {
        // While this flag is off, BiTraceManager refuses KPI events with
        // UnRunSessionStartExcption.
        BiTraceManager.setIsGameServerIn(true);
    }

    public void ddOpenGameServerOut() {
        BiTraceManager.setIsGameServerIn(false);
    }

    /**
     * The game starts or stops the online monitor, unless the channel config has the SDK run it
     * itself.
     */
    public void ddOpenUserOnlineMonitor(boolean isOpen) {
        // When the config hands the monitor to the SDK, the game's switch is ignored, so the game
        // cannot stop or restart it.
        if (DDSDKCore.getInstance().isOnlineMonitorByInternal()) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "online monitor is run by the SDK, ignored:" + isOpen);
            return;
        }
        DDSDKCore.getInstance().intenUserOnlineMonitor(isOpen);
    }

    public InternationlApi ddOpenInternationalApi() {
        // Null by default; a channel that offers InternationlApi overrides this.
        return null;
    }

    // ======================== supported methods ========================

    public boolean ddOpenIsMethodSupported(String methodName, String classPath) {
        // The class path must exactly equal the one registered for the name. A null class path or
        // an unfilled map gives false.
        return mSupportMethods != null && classPath != null && classPath.equals(mSupportMethods.get(methodName));
    }

    /**
     * Runs a method the channel supports on the UI thread: a static one, or one of the instance
     * that the class's static getInstance() gives. Arguments are matched to the parameter types,
     * boxed values to primitive parameters.
     *
     * @throws NoSuchMethodException when the channel does not support it or the class has no
     *                               method for these arguments
     */
    public void ddOpenRunSupportedMethod(final String methodName, String classPath, Object... params) throws NoSuchMethodException {
        // A varargs call with an explicit null arrives as a null array, which is treated as no
        // arguments.
        final Object[] args = params == null ? new Object[0] : params;
        // The lookup runs on the calling thread, so an unsupported or unmatched method throws to
        // the caller at once; only the invocation is posted to the UI thread.
        final Method method = findSupportedMethod(methodName, classPath, args);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    invokeSupportedMethod(method, args);
                } catch (Exception e) {
                    // Failures inside the UI-thread task are only logged. getCause unwraps
                    // InvocationTargetException to show the method's own exception.
                    LogUtil.terminal(LogUtil.LogType.e, null, TAG, "run " + methodName + " failed: " + (e.getCause() != null ? e.getCause() : e));
                }
            }
        });
    }

    /**
     * Like ddOpenRunSupportedMethod, on the calling thread, giving the method's result (null when
     * the call failed).
     */
    public Object ddOpenRunSupportedMethodHasReturn(String methodName, String classPath, Object... params) throws NoSuchMethodException {
        Object[] args = params == null ? new Object[0] : params;
        Method method = findSupportedMethod(methodName, classPath, args);
        try {
            // Runs on the caller's thread, unlike ddOpenRunSupportedMethod, so any thread rule of
            // the target method is the caller's to keep.
            return invokeSupportedMethod(method, args);
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "run " + methodName + " failed: " + (e.getCause() != null ? e.getCause() : e));
            // A void method, or one that returns null, also gives null, so null alone does not
            // distinguish a failure.
            return null;
        }
    }

    private Method findSupportedMethod(String methodName, String classPath, Object[] args) throws NoSuchMethodException {
        // The support check comes first, so a class that exists but is not registered is still
        // refused.
        if (!ddOpenIsMethodSupported(methodName, classPath)) {
            throw new NoSuchMethodException(classPath + "." + methodName + " is not supported by channel " + getChannelId());
        }
        Class<?> clazz;
        try {
            clazz = Class.forName(classPath);
        } catch (ClassNotFoundException e) {
            // Keeps the single checked exception type for callers, with the class-loading error as
            // its cause.
            NoSuchMethodException ex = new NoSuchMethodException(classPath + " is not in this app");
            ex.initCause(e);
            throw ex;
        }
        // getMethods lists public methods only, inherited ones included, in no set order. The
        // first overload whose parameters accept the arguments is used.
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName) && argumentsMatch(method.getParameterTypes(), args)) {
                return method;
            }
        }
        throw new NoSuchMethodException(classPath + "." + methodName + " for arguments " + Arrays.toString(args));
    }

    private static boolean argumentsMatch(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // null fits any reference parameter but no primitive. Otherwise the value must be an
            // instance of the boxed type, so Integer 5 fits int, Integer or Object but not long,
            // because no widening is done.
            if (args[i] == null ? types[i].isPrimitive() : !boxed(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        // Only char is left once the other seven primitives are checked.
        return Character.class;
    }

    private static Object invokeSupportedMethod(Method method, Object[] args) throws Exception {
        Object target = null;
        if (!Modifier.isStatic(method.getModifiers())) {
            // An instance method is called on the object returned by a public static no-argument
            // getInstance of the class that declares it. For an inherited method, that is the
            // superclass.
            target = method.getDeclaringClass().getMethod("getInstance").invoke(null);
        }
        return method.invoke(target, args);
    }

    // ======================== customer service ========================

    public void ddOpenClientDelegate(Delegate delegate) {
        mClientDelegate = delegate;
    }

    public void ddOpenClientRequestUnreadMessageCount() {
        // The base behaviour only logs and never calls the Delegate, so a channel with customer
        // service overrides this.
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddOpenClientRequestUnreadMessageCount: not supported by channel " + getChannelId());
    }

    public void ddOpenClientFAQs() {
        runClientMethod("showFAQs");
    }

    public void ddOpenClientConversition() {
        runClientMethod("showConversation");
    }

    /**
     * Customer service is the channel's supported method of that name; without it the call is
     * only logged.
     */
    private void runClientMethod(String methodName) {
        try {
            // The class path is taken from the map itself, so the support check always passes for
            // a registered name. An unregistered name or an unfilled map gives a null path and the
            // NoSuchMethodException below.
            ddOpenRunSupportedMethod(methodName, mSupportMethods == null ? null : mSupportMethods.get(methodName));
        } catch (NoSuchMethodException e) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, methodName + ": not supported by channel " + getChannelId() + " (" + e.getMessage() + ")");
        }
    }

    // ======================== lifecycle ========================

    public void onCreate(Activity activity) {
        // onCreate, onStart and onResume each record the activity, so DDSDKCore holds the one most
        // recently brought forward.
        DDSDKCore.getInstance().setActivity(activity);
    }

    public void onStart(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        DDSDKCore.getInstance().setActivity(activity);
        // Every lifecycle method here ends by calling completeCallBack synchronously, on the
        // caller's thread.
        completeCallBack.onComplete();
    }

    public void onResume(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        DDSDKCore.getInstance().setActivity(activity);
        completeCallBack.onComplete();
    }

    public void onPause(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        // Pause and stop leave the stored activity in place; only onDestroy clears it.
        completeCallBack.onComplete();
    }

    public void onStop(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onDestroy(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        // Cleared only when the destroyed activity is the stored one, so destroying an old
        // activity after a new one has resumed keeps the new one.
        if (DDSDKCore.getInstance().getActivity() == activity) {
            DDSDKCore.getInstance().setActivity(null);
        }
        completeCallBack.onComplete();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
        // Every result is forwarded to DDShareSDK, whatever the request code.
        DDShareSDK.getInstance(DDSDKCore.getInstance().getApplication()).onActivityResult(requestCode, resultCode, data);
        completeCallBack.onComplete();
    }

    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    /**
     * The game's back/exit: the channel says whether it shows its own exit view.
     */
    public void onBackPressed(SDKInterface.ExitCallBack exitCallBack) {
        // Exit is wholly the channel's: the core adds nothing before or after ddExit.
        ddExit(exitCallBack);
    }
}
