/*
 * Acts as the static entry point a game uses to start the SDK, pass lifecycle and user events to
 * feature modules, call module methods by reflection, and show consent and version dialogs.
 * install requests a remote configuration, applies the agreement URLs and the privacy flag from
 * its "config" object, and builds each listed module by reflection. A module is either enabled at
 * once or has its settings parked until a user is created or logs in. Lifecycle calls that arrive
 * before installation completes wait in a job queue and are replayed once the installed flag is
 * set. All state lives in static fields, so the class behaves as one process-wide instance.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.sdk.internal.EnabledModules;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.utils.ChannelUtil;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.obterex.sdk.utils.ResourceUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.obterex.sdk.utils.SuperDialog;
import com.obterex.sdk.utils.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexSdk {
    private static final String LOG_TAG = ObterexSdk.class.getSimpleName();

    private static final String SDK_NAME = "Obterex SDK for Android";
    private static final String SDK_VERSION = "4.0.0";
    /**
     * Keys read from the "config" object of the loaded configuration. The two URL keys replace the
     * defaults below only when their values are non-empty, and the flag key decides whether
     * install shows the consent dialog.
     */
    private static final String USER_PRIVACY_PROTOCOL = "privacy_policy_url";
    private static final String USER_SERVER_PROTOCOL = "terms_of_service_url";
    private static final String SHOW_PRIVACYPOLICY = "show_privacypolicy";
    /**
     * Default agreement pages opened by showUserServiceWindow and showPrivacyWindow. install may
     * replace them from configuration, so the configured values are in place only after the
     * configuration has loaded.
     */
    public static String USER_SERVER_PROTOCOL_URL = "https://www.gamestudio.example/terms-of-service/";
    public static String USER_PRIVACY_PROTOCOL_URL =  "http://www.gamestudio.example/privacy-policy/";

    /**
     * Set from configuration during install; when true, the first successful install shows the
     * consent dialog.
     */
    public static boolean isShowPrivacyWindow = true;

    /**
     * Becomes true only inside the configuration success callback. runOrDelay, runJobsInQueue,
     * isModuleEnabled and the repeat-install guard all read it.
     */
    private static boolean sdkInstalled = false;


    /**
     * Set by setGuid and written to local storage by the next install call, including a call that
     * returns early because installation already happened.
     */
    private static String GUID = null;

    /**
     * Environment names; checkGameVersion compares the runtime environment against PRODUCTION and
     * returns for any other value.
     */
    public class EnviromentType {
        /**
         * 开发环境
         */
        public static final String DEV = "development";

        /**
         * 内网环境
         */
        public static final String SANDBOX = "sandbox";

        /**
         * 生产环境
         */
        public static final String PRODUCTION = "production";
    }
    /**
     * Free key-value store behind setConfigParams and getConfigParams; a later put for the same
     * key replaces the earlier value.
     */
    private static HashMap<String, String> configHashMap = new HashMap<>();

    /**
     * Holds lifecycle jobs that arrived before installation finished; runJobsInQueue drains it
     * after the installed flag is set.
     */
    private static final JobQueue jobQueue = new JobQueue();

    /**
     * Modules that are initialized and receive lifecycle and user events, keyed by the name
     * exactly as it is spelled in the configuration's modules list.
     */
    private static final EnabledModules enabledModules = new EnabledModules();
    /**
     * Settings of modules that need a user, keyed the same way; onNewUser and onUserLogin turn
     * them into enabled modules. The shown code never removes entries, so each later call of those
     * two methods builds and initializes them again.
     */
    private static final Map<String, JSONObject> pendingModules = new HashMap<>();



    public static OnReceivePushNotificationListener notificationListener = null;
    public static OnReceiveMarketingMessageListener marketingListener = null;

    public static String gameLanguageCode = null;

    public static String waringTx= null;
    public static boolean isForeground = false;

    /**
     * onSuccess and onError report the outcome of loading the configuration. onProtocolAgree and
     * onProtocolDisAgree come from the consent dialog, and onProtocolAgree also fires at once when
     * agreement is already stored.
     */
    public interface OnInstallSdkListener {
        public void onSuccess();
        public void onError(ObterexError error);
        public void onProtocolAgree();
        public void onProtocolDisAgree();
    }

    /**
     * Kept so the consent dialog, which can be answered long after install returns, can report the
     * user's choice; every install call replaces it, even a repeated one.
     */
    public static OnInstallSdkListener initListener = null;

    /**
     * The consent dialog is built once and reused, so repeated calls show the same dialog instead
     * of stacking new ones; secondEnter holds the confirmation shown after a rejection.
     */
    private static Dialog mProtocalDialog = null;
    private static Dialog secondEnter = null;

    /**
     * Same as the full install, with no runtime settings.
     */
    public static void install(final Activity activity, final String gameId, final String gameKey, final OnInstallSdkListener listener) {
        install(activity, gameId, gameKey, null, listener);
    }

    /**
     * Validates the activity and records the listener and current activity on every call. Only the
     * first call then sets up context, runtime settings and first-launch state and requests the
     * configuration. A repeated call returns before loading anything, so its listener never
     * receives onSuccess.
     */
    public static void install(final Activity activity, final String gameId, final String gameKey, final Map<String, String> settings, final OnInstallSdkListener listener) {
        final ObterexError obterexError = ObterexError.getInstance();
        // A null activity is reported through the listener as error 104, so the listener must not
        // be null on this path.
        if (activity == null) {
            obterexError.setErrorInfo(104, ObterexError.InvalidConfigData);
            listener.onError(obterexError);
            return;
        }

        initListener = listener;

        ContextUtils.setCurrentActivity(activity);
        // The GUID is saved before the repeat check, so setGuid followed by another install call
        // still stores it after installation.
        if (!TextUtils.isEmpty(GUID)) {
            LocalStorageUtils.save("guid", GUID);
        }

        if (isSdkInstalled()) {
            Log.w(LOG_TAG, "ObterexSdk.install() is called more than once, please check your codes.");
            return;
        }

        ContextUtils.initialize(activity, gameId, gameKey);
        RuntimeConstantsUtils.update(settings);
        LocalStorageUtils.saveFirstLaunchIfNeed();
        // The rest of installation, including setting the installed flag and calling onSuccess,
        // happens in this callback. Until it runs, isSdkInstalled stays false and lifecycle jobs
        // keep queuing.
        ConfigUtils.loadConfig(new ConfigUtils.OnLoadConfigListener() {
            @Override
            public void onSuccess(JSONObject config) {
                try {
                    // The "config" object is optional; without it the default URLs and the privacy
                    // flag keep their current values.
                    if(config.has("config"))
                    {
                        JSONObject protocolUrls = config.getJSONObject("config");
                        if (protocolUrls.has(USER_PRIVACY_PROTOCOL) ) {
                            String proPrivacyUrl= protocolUrls.getString(USER_PRIVACY_PROTOCOL);
                            if(!TextUtils.isEmpty(proPrivacyUrl)) {
                                USER_PRIVACY_PROTOCOL_URL = proPrivacyUrl;
                            }
                        }
                        if (protocolUrls.has(USER_SERVER_PROTOCOL) ) {
                            String proServiceUrl = protocolUrls.getString(USER_SERVER_PROTOCOL);
                            if(!TextUtils.isEmpty(proServiceUrl)) {
                                USER_SERVER_PROTOCOL_URL = proServiceUrl;
                            }
                        }
                        if(protocolUrls.has(SHOW_PRIVACYPOLICY)) {
                            // getBoolean also accepts the strings "true" and "false"; any other
                            // value throws, lands in the outer catch and fails the install.
                            isShowPrivacyWindow = protocolUrls.getBoolean(SHOW_PRIVACYPOLICY);
                        }
                    }


                    // Unlike "config", the "modules" array is required: getJSONArray throws when
                    // it is missing, ending in the outer catch with error 100. Each listed name
                    // must also be a key that holds an object, or getJSONObject throws and the
                    // remaining names are skipped. Modules already enabled earlier in the loop
                    // stay enabled.
                    JSONArray moduleArray = config.getJSONArray("modules");
                    for (int i = 0; i < moduleArray.length(); i++) {
                        String moduleName = moduleArray.getString(i);
                        JSONObject moduleConfig = config.getJSONObject(moduleName);

                        BaseModule moduleInstance = null;
                        // A module whose class or static getInstance cannot be reached is logged
                        // and skipped, and the loop continues with the next name.
                        try {
                            moduleInstance = getModuleByName(moduleName);
                        } catch (ClassNotFoundException e) {
                            Log.e("DDOneSDK", moduleName + " module init fail，check config again - ClassNotFoundException");
                        } catch (NoSuchMethodException e) {
                            Log.e("DDOneSDK", moduleName + " module init fail，check config again - NoSuchMethodException");
                        } catch (IllegalAccessException e) {
                            Log.e("DDOneSDK", moduleName + " module init fail，check config again - IllegalAccessException");
                        } catch (InvocationTargetException e) {
                            Log.e("DDOneSDK", moduleName + " module init fail，check config again - InvocationTargetException");
                        }

                        if (moduleInstance != null) {
                            // Modules that need a user are not initialized now; their settings
                            // wait in pendingModules until onNewUser or onUserLogin runs.
                            if (!moduleInstance.isUserLoginRequired()) {
                                moduleInstance.initialize(moduleConfig);
                                enabledModules.put(moduleName, moduleInstance);
                            } else {
                                pendingModules.put(moduleName, moduleConfig);
                            }
                        }
                    }

                    Log.i(LOG_TAG, "Obterex SDK version: " + SDK_VERSION);
                    Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
                    Log.i(LOG_TAG, "Pending modules: " + pendingModules.keySet());

                    // If the flag is already set when this callback runs, only the queued jobs run
                    // and the listener is not notified again.
                    if (sdkInstalled) {

                        runJobsInQueue();
                    } else {
                        // The flag is set before draining because runJobsInQueue does nothing
                        // while it is false. From here on, lifecycle calls run at once instead of
                        // being queued.
                        sdkInstalled = true;

                        runJobsInQueue();
                        // onSuccess fires before the consent dialog and the version check, so the
                        // game learns that install succeeded even if the user later rejects
                        // consent.
                        listener.onSuccess();

                        if(isShowPrivacyWindow) {
                            showPrivacyPolicyWithAccept();
                        }
                        checkGameVersion(config);
                    }


                } catch (Exception e) {
                    Log.e(LOG_TAG, "The configuration document is not in a well format.");
                    e.printStackTrace();
                    obterexError.setErrorInfo(100, ObterexError.SdkNotInstall);
                    listener.onError(obterexError);
                }
            }

            @Override
            public void onError(ObterexError error) {
                Log.e(LOG_TAG, "Failed to install Obterex SDK, error: " + error.getErrorMsg());
                // The loader's error is passed through unchanged. The installed flag stays false,
                // so a later install call tries the whole sequence again.
                listener.onError(error);
            }
        });

        // Traced right after the configuration request is made, with an empty property map, on
        // each install call that gets past the activity and repeat checks.
        Map<String, String> properties = new HashMap<>();
        BiTraceManager.getInstance().traceEvent(properties, "game_start");
    }

    /**
     * Checks the core version first and the game's version name second against allow lists in the
     * "config" object, showing one warning for the first check that fails. A missing list counts
     * as a failure, and the game check runs only when the core version passes.
     */
    private static void checkGameVersion(JSONObject config)
    {
        // Version warnings apply only in the production environment.
        if(!RuntimeConstantsUtils.getEnvironment().equals(EnviromentType.PRODUCTION))
        {
            return;
        }
        try {
            Activity activity = ContextUtils.getCurrentActivity();
            String gameVersionName = DeviceUtils.getGameVersionName(activity);
            String cgVersionName = DDSDKCore.getInstance().getInerSDKVersion();
            JSONObject configDict = config.getJSONObject("config");
            //log输出版本号
            Log.e(LOG_TAG, String.format("Game versionName: %s\nCaltaNix SDK version: %s\nCaltaNix SDK configDict: %s", gameVersionName,cgVersionName,configDict.toString()));
            //配置没有verified_sdk_version字段或verified_version字段
            if(!configDict.has("verified_sdk_version"))
            {
                showVersionAlter("CaltaNix SDK");
            }else {
                JSONArray verifiedSdkVersions = configDict.getJSONArray("verified_sdk_version");
                // The check is a text search on the array's JSON form. With ["1.2.0"] and version
                // 1.2.0, the quoted text "1.2.0" is found and the check passes. The text all
                // anywhere in the array, even inside another entry, passes any version.
                if (!verifiedSdkVersions.toString().contains("all") && !verifiedSdkVersions.toString().contains(String.format("\"%s\"",cgVersionName)))
                {
                    showVersionAlter("CaltaNix SDK");
                }else{
                    if(!configDict.has("verified_version")) {
                        showVersionAlter("Game");
                    }else {
                        JSONArray verifiedVersions = configDict.getJSONArray("verified_version");
                        Log.e(LOG_TAG,"Game Version:"+String.format("\"%s\"",gameVersionName));
                        if (!verifiedVersions.toString().contains("all") && !verifiedVersions.toString().contains(String.format("\"%s\"", gameVersionName)))
                        {
                            showVersionAlter("Game");
                        }
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            Log.e(LOG_TAG, "The configuration error"+e.getMessage());
        }
    }

    /**
     * Posts a warning dialog to the UI thread naming which side failed the version check; it does
     * nothing when no current activity is set.
     */
    private static void showVersionAlter(final String type)
    {
        final Activity activity = ContextUtils.getCurrentActivity();
        if(activity == null)
        {
            return;
        }
        activity.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       // Button clicks need no handling, since the dialog only
                                       // informs.
                                       SuperDialog.onDialogClickListener listener = new SuperDialog.onDialogClickListener() {
                                           @Override
                                           public void click(boolean isButtonClick, int position) {
                                           }
                                       };
                                       // The dialog uses the current activity at the moment the
                                       // runnable runs, which can differ from the one checked
                                       // above if the activity changed in between.
                                       SuperDialog superDialog = new SuperDialog(ContextUtils.getCurrentActivity());
                                       String conent = String.format("[caltanix] %s current version is under development. please contact the platform group to modify the status after the test is passed.", type);
                                       superDialog.setTitle("warning").setContent(conent).setListener(listener).show();
                                   }
                               });
    }

    public static void setConfigParams(String key, String value)
    {
        if(configHashMap == null) {
            configHashMap = new HashMap<>();
        }
        configHashMap.put(key,value);
    }
    /**
     * Returns null both for a key that was never set and for a key that was set to null.
     */
    public static String getConfigParams(String key)
    {
        if(configHashMap != null) {
            return configHashMap.get(key);
        }
        return null;
    }

    /**
     * Maps the enum to a code, stores it in gameLanguageCode and switches the current activity's
     * resource locale. A null code leaves the locale unchanged.
     */
    public static void setGameLanguage(ObterexLanguage language)
    {
        Log.i(LOG_TAG, "setGameLanguage language code = " + language);
        gameLanguageCode = getLanguageCode(language);
        if(gameLanguageCode != null) {
            Resources res = ContextUtils.getCurrentActivity().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // The two Chinese codes carry a region, and new Locale("zh_CN") would treat the whole
            // string as a language, so they map to the built-in locales instead; every other code
            // is a plain language tag.
            if (gameLanguageCode.equals("zh_CN"))
            {
                conf.locale = Locale.SIMPLIFIED_CHINESE;
            }
            else if (gameLanguageCode.equals("zh_TW"))
            {
                conf.locale = Locale.TRADITIONAL_CHINESE;
            }
            else {
                conf.locale = new Locale(gameLanguageCode);
            }
            // Changes the configuration of the current activity's resources, so an activity must
            // already be set by install or a lifecycle call.
            res.updateConfiguration(conf, dm);
        }
    }


    /**
     * Each of the nineteen ObterexLanguage constants has its own case, and default returns null
     * for any constant without one. Norwegian maps to the Bokmål tag nb.
     */
    public static String getLanguageCode(ObterexLanguage language)
    {
        String languageValue = null;
        switch (language) {
            case Arabic:
                languageValue = "ar";
                break;
            case Dutch:
                languageValue = "nl";
                break;
            case English:
                languageValue = "en";
                break;
            case French:
                languageValue = "fr";
                break;
            case German:
                languageValue = "de";
                break;
            case Indonesian:
                languageValue = "id";
                break;
            case Italian:
                languageValue = "it";
                break;
            case Japanese:
                languageValue = "ja";
                break;
            case Korean:
                languageValue = "ko";
                break;
            case Norwegian:
                languageValue = "nb";
                break;
            case Polish:
                languageValue = "pl";
                break;
            case Portuguese:
                languageValue = "pt";
                break;
            case Russian:
                languageValue = "ru";
                break;
            case SimplifiedChinese:
                languageValue = "zh_CN";
                break;
            case Spanish:
                languageValue = "es";
                break;
            case Swedish:
                languageValue = "sv";
                break;
            case Thai:
                languageValue = "th";
                break;
            case TraditionalChinese:
                languageValue = "zh_TW";
                break;
            case Turkish:
                languageValue = "tr";
                break;
            default:
                break;
        }
        return languageValue;
    }

    /**
     * Each listener is a single slot, and registering again replaces the earlier listener.
     */
    public static void registerPushNotificationListener(OnReceivePushNotificationListener listener) {
        notificationListener = listener;
    }
    public static void registerMarketingListener(OnReceiveMarketingMessageListener listener) {
        marketingListener = listener;
    }

    public static boolean isSdkInstalled() {
        return sdkInstalled;
    }

    public static boolean isFirstLaunch() {
        return LocalStorageUtils.isFirstLaunch();
    }

    public static String getSdkName() {
        return SDK_NAME;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Builds the module class name from the lower-cased module name and calls that class's static
     * getInstance by reflection. The result is cast to BaseModule, so a class of another type
     * fails with ClassCastException.
     */
    private static BaseModule getModuleByName(String moduleName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String moduleNameLower = moduleName.toLowerCase();
        // Worked example: "Payment" becomes "payment", giving class
        // "com.obterex.sdk.payment.ObterexPayment". An empty name makes charAt(0) throw
        // StringIndexOutOfBoundsException, which is not among the declared exceptions, so it
        // reaches the caller's outer catch.
        String className = String.format(
                "com.obterex.sdk.%s.Obterex%c%s",
                moduleNameLower,
                Character.toUpperCase(moduleNameLower.charAt(0)),
                moduleNameLower.substring(1)
        );
        return (BaseModule) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    /**
     * The lookup uses the exact key, so callers must pass the name as listed in the configuration;
     * the result is always false before installation finishes.
     */
    public static boolean isModuleEnabled(String moduleName) {

        return isSdkInstalled() && enabledModules.containsKey(moduleName);
    }

    /**
     * Whether the helper is enabled is decided by the module itself.
     */
    public static boolean isModuleHelperEnabled(String moduleName, String helperName) {
        return isSdkInstalled() && enabledModules.containsKey(moduleName) && enabledModules.get(moduleName).isHelperEnabled(helperName);
    }

    /**
     * The api string is "module.method": "Payment.pay" splits into module "payment" and method
     * "pay". The module part is lower-cased before lookup, while enabled modules keep their
     * configured spelling, so only modules listed in lower case can be reached. Failures are
     * logged and return null, which callers cannot tell apart from a method that returns null.
     */
    public static Object callApi(String api, Class[] argTypes, Object ... args) {
        Object result = null;
        // split takes a regular expression, hence the escaped dot. "a.b.c", or a name without a
        // dot, gives a length other than 2 and is rejected.
        String[] moduleNameAndMethodName = api.split("\\.");
        if (moduleNameAndMethodName != null && moduleNameAndMethodName.length == 2) {
            final String moduleName = moduleNameAndMethodName[0].toLowerCase();
            final String methodName = moduleNameAndMethodName[1];
            if (!isModuleEnabled(moduleName)) {
                Log.e(LOG_TAG, "Error in callApi(), module not enabled: " + moduleName);
            } else {
                try {
                    result = ReflectionUtils.invokeInstanceMethod(enabledModules.get(moduleName), methodName, argTypes, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e(LOG_TAG, "Error in callApi(), invalid api name: " + moduleNameAndMethodName);
        }

        return result;
    }

    /**
     * Callback form of callApi. A bad name, a disabled module and a reflection failure all report
     * the same error 105 through the callback.
     */
    public static void callApi(String api, Bundle params, ObterexCallback callback) {
        String[] moduleNameAndMethodName = api.split("\\.");
        ObterexError obterexError = ObterexError.getInstance();
        // The error is set before branching because every failure path below reports this same
        // value.
        obterexError.setErrorInfo(105, ObterexError.ReflectionError);
        if (moduleNameAndMethodName != null && moduleNameAndMethodName.length == 2) {
            final String moduleName = moduleNameAndMethodName[0].toLowerCase();
            final String methodName = moduleNameAndMethodName[1];
            if (!isModuleEnabled(moduleName)) {
                Log.e(LOG_TAG, "Error in callApi(), module not enabled: " + moduleName);
                callback.onError(obterexError);
            } else {
                try {
                    // The target module method must accept exactly (Bundle, ObterexCallback). It
                    // must report through the callback itself, since nothing is returned here.
                    ReflectionUtils.invokeInstanceMethod(enabledModules.get(moduleName), methodName,
                            new Class[]{Bundle.class, ObterexCallback.class}, params, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(obterexError);
                }
            }
        } else {
            Log.e(LOG_TAG, "Error in callApi(), invalid api name: " + moduleNameAndMethodName);
            callback.onError(obterexError);
        }
    }

    /**
     * The public log methods are thin wrappers over the private handlers below.
     */
    public static void logNewUser(String uid) {
        onNewUser(uid);
    }

    public static void logUserLogin(String uid) {
        onUserLogin(uid);
    }

    public static void logUserLogout() {
        onUserLogout();
    }

    public static void logUserInfoUpdate(Map<String, String> userInfo) {
        onUserInfoUpdate(userInfo);
    }

    public static void logPayment(String productId, String orderId,
                                  String throughCargo, JSONObject purchaseData,
                                  JSONObject extre) {
        onPayment(productId, orderId, throughCargo,purchaseData,extre);
    }

    /**
     * Starts a session, enables every module that was waiting for a user, then notifies all
     * enabled modules. An exception while building any pending module skips the onNewUser
     * notification for every module.
     */
    private static void onNewUser(String uid) {
        ContextUtils.startSession(uid);
        try {
            for (String moduleName : pendingModules.keySet()) {
                BaseModule module = getModuleByName(moduleName);
                module.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, module);
            }
            Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
            enabledModules.onNewUser(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onNewUser, the finally block notifies enabled modules of the login even when a
     * pending module fails; the return in the catch ends the method only after finally has run.
     */
    private static void onUserLogin(String uid) {
        ContextUtils.startSession(uid);
        try {
            for (String moduleName : pendingModules.keySet()) {
                BaseModule module = getModuleByName(moduleName);
                module.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, module);
            }
            Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }finally {
            enabledModules.onUserLogin(uid);
        }
    }

    private static void onUserLogout() {
        enabledModules.onUserLogout();
        ContextUtils.endSession();
    }

    private static void onUserInfoUpdate(Map<String, String> userInfo) {
        ContextUtils.onUserInfoUpdate(userInfo);
        enabledModules.onUserInfoUpdate(userInfo);
    }

    private static void onPayment(
            String productId,
            String orderId,
            String throughCargo,
            JSONObject purchaseData,
            JSONObject extre
    ) {
        enabledModules.onPayment(
                productId,
                orderId,
                throughCargo,
                purchaseData,
                extre
        );
    }

    /**
     * The session id and foreground flag change immediately; only the module callback waits for
     * installation.
     */
    public static void onStart(final Activity activity) {
        Log.i(LOG_TAG, "onStart()");
        ContextUtils.setCurrentActivity(activity);
        isForeground = true;
        ContextUtils.createSessionId();
        Log.i(LOG_TAG, "ObterexSdk onStart intent action =  " + ContextUtils.getCurrentActivity().getIntent().getAction());
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onStart();
            }
        });
    }

    /**
     * ContextUtils keeps its own foreground state here, separate from the isForeground field that
     * onStart and onStop set.
     */
    public static void onResume(Activity activity) {
        Log.i(LOG_TAG, "onResume()");
        ContextUtils.setCurrentActivity(activity);
        ContextUtils.setIsAppInForeground(true);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onResume();
            }
        });
    }

    public static void onPause(Activity activity) {
        Log.i(LOG_TAG, "onPause()");
        ContextUtils.setCurrentActivity(activity);
        ContextUtils.setIsAppInForeground(false);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onPause();
            }
        });
    }

    /**
     * Clearing the session id is part of the job, so before installation it is deferred along with
     * the module callback, and it always runs after modules have handled onStop.
     */
    public static void onStop(Activity activity) {
        Log.i(LOG_TAG, "onStop()");
        isForeground = false;
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onStop();
                ContextUtils.clearSessionId();
            }
        });
    }

    /**
     * Teardown is queued like the other callbacks, so if installation never completes, modules
     * never receive it.
     */
    public static void onDestroy(Activity activity) {
        Log.i(LOG_TAG, "onDestroy()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onDestroy();
            }
        });
    }

    /**
     * The request code, result code and intent are captured in the job, so a delayed run receives
     * this call's values.
     */
    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        Log.i(LOG_TAG, "onActivityResult()");
        ContextUtils.setCurrentActivity(activity);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onActivityResult(requestCode, resultCode, intent);
            }
        });
    }

    public static void onNewIntent(final Activity activity, final Intent intent) {
        ContextUtils.setCurrentActivity(activity);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onNewIntent(intent);
            }
        });
    }

    /**
     * Context and intent come straight from the caller, and no current activity is set here.
     */
    public static void onInstallReferrerReceiver(final Context context, final Intent intent) {
        Log.i(LOG_TAG, "onInstallReferrerReceiver()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onInstallReferrerReceiver(context, intent);
            }
        });
    }

    /**
     * Runs the job at once after installation and queues it before that; a null job is ignored.
     */
    private static void runOrDelay(JobQueue.Job job) {
        if (job != null) {
            if (isSdkInstalled()) {
                job.run();
            } else {
                jobQueue.add(job);
            }
        }
    }

    /**
     * Polls until the queue returns null, running each job on the calling thread; while the flag
     * is clear nothing runs and the jobs stay queued.
     */
    private static void runJobsInQueue() {
        if (isSdkInstalled()) {
            while (true) {
                JobQueue.Job job = jobQueue.poll();
                if (job !=  null) {
                    job.run();
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Types of the listeners stored by registerPushNotificationListener and
     * registerMarketingListener.
     */
    public interface OnReceivePushNotificationListener {
        void onPushRegisterReady(boolean isSuccess,String result);
        void onReceivePushNotification(String title, String content);
    }
    public interface OnReceiveMarketingMessageListener {
        void onReceiveMarketingMessage(String title, String content,String messageType);
    }

    /**
     * Looks up a string resource by name at runtime. When the resource does not exist,
     * getIdentifier returns 0, getString throws Resources.NotFoundException, and the method
     * returns null.
     */
    public static String getVersionInfo(final Context context) {
        String versionInfo = null;
        try {
            int resId = context.getResources().getIdentifier("fp_versionInfo", "string", context.getPackageName());
            versionInfo = context.getString(resId);
            Log.e("suiyi","versionInfo:"+versionInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionInfo;
    }
    public enum ObterexLanguage {
        Arabic,
        Dutch,
        English,
        French,
        German,
        Indonesian,
        Italian,
        Japanese,
        Korean,
        Norwegian,
        Polish,
        Portuguese,
        Russian,
        SimplifiedChinese,
        Spanish,
        Swedish,
        Thai,
        TraditionalChinese,
        Turkish
    }
    /**
     * Reflects only onStart and onStop; onResume and onPause update the separate flag in
     * ContextUtils.
     */
    public static boolean isForeground() {
        return isForeground;
    }

    /**
     * The setters store the list reference they receive, so the caller's later changes to that
     * list show through the getters.
     */
    private static List<String> SocialTypeList = new ArrayList<>();
    public static void setTypeList(List<String> typeList) {
        SocialTypeList = typeList;
    }
    public static List<String> getSocialTypeList() {
        return SocialTypeList;
    }

    private static List<String> recommendList =  new ArrayList<>();
    public static void setRecommendList(List<String> list) {
        recommendList = list;
    }
    public static List<String> getRecommendList() {
        return recommendList;
    }

    /**
     * The channel is read through the current activity, so an activity must be set first.
     */
    public static String getSubChannelId() {
        return ChannelUtil.getChannel(ContextUtils.getCurrentActivity());
    }

    /**
     * Both methods open whichever URL is current at the time of the call: the default or the one
     * loaded from configuration.
     */
    public static void showPrivacyWindow() {
        SystemUtil.showWebViewDialog(ContextUtils.getCurrentActivity(), USER_PRIVACY_PROTOCOL_URL);
    }
    public static void showUserServiceWindow() {
        SystemUtil.showWebViewDialog(ContextUtils.getCurrentActivity(), USER_SERVER_PROTOCOL_URL);
    }

    /**
     * Shows the consent dialog on the UI thread unless agreement is already stored, in which case
     * onProtocolAgree fires at once. Accepting stores agreement and reports it. Rejecting opens a
     * confirmation: its confirm button reports disagreement and closes both dialogs, and its
     * cancel button returns to the consent dialog.
     */
    public static void showPrivacyPolicyWithAccept() {
        ContextUtils.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Obterex showPrivacyPolicyWithAccept");
                final Activity activity = ContextUtils.getCurrentActivity();
                boolean isAgree = LocalStorageUtils.retrieveBoolean("user_protocol_agree", false);
                if (!isAgree) {
                    // The dialog is built only once and keeps the activity captured on that first
                    // build; later calls only show it again when it is not already on screen.
                    if (mProtocalDialog == null) {
                        mProtocalDialog = SystemUtil.buildDialog(activity
                                , ResourceUtils.getString(activity,"fp__core_protocol_title")
                                , ResourceUtils.getString(activity,"fp__core_protocol_content")
                                , "接受", new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProtocalDialog != null && mProtocalDialog.isShowing()) {
                                            mProtocalDialog.dismiss();
                                        }
                                        // Agreement is saved before the listener runs, so later
                                        // calls skip the dialog and report agreement directly.
                                        LocalStorageUtils.save("user_protocol_agree", true);
                                        if (initListener != null) {
                                            initListener.onProtocolAgree();
                                        }
                                    }
                                }, "拒绝", new Runnable() {
                                    @Override
                                    public void run() {
                                        // A new confirmation dialog is built on every rejection
                                        // and replaces the previous one in secondEnter.
                                        secondEnter = SystemUtil.buildDialog(activity
                                                , null
                                                , ResourceUtils.getString(activity,"fp__core_protocol_ssecond_enter_content")
                                                , "确定", new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(initListener != null)
                                                        {
                                                            initListener.onProtocolDisAgree();
                                                        }
                                                        mProtocalDialog.dismiss();
                                                        secondEnter.dismiss();
                                                    }
                                                },
                                                "取消", new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        secondEnter.dismiss();
                                                    }
                                                }, 14);
                                        if (secondEnter != null) {
                                            secondEnter.show();
                                        }
                                    }
                                }, 14);
                    }
                    if (mProtocalDialog != null && !mProtocalDialog.isShowing()) {
                        mProtocalDialog.show();
                    }
                } else {
                    if (initListener != null) {
                        initListener.onProtocolAgree();
                    }
                }

            }
        });
    }

    /**
     * Only stores the value; the next install call writes it to local storage.
     */
    public static void setGuid(String guid) {
        GUID = guid;
    }

    public static void saveVerifyIdCardStatus(int status){
        Log.d(LOG_TAG, "ObterexSdk saveVerifyIdCardStatus =  " + status);

    }
    public static void saveUserIdcardPI(String pi){
        // the identity value itself is not written to the log
        Log.d(LOG_TAG, "ObterexSdk saveUserIdcardPI called");
    }

    public static void ddOpenUserOnlineMonitor(boolean isOpen){
        Log.d(LOG_TAG, "ObterexSdk ddOpenUserOnlineMonitor =  " + isOpen);
    }
}
