/*
 * Runs the account module: initialize copies JSON config into fields and local storage, and login,
 * register, bind and logout calls drive the session singleton and the window manager, with
 * outcomes reported through one static Delegate. After any login or bind, bindSocialInfo fetches
 * account info, updates the session's id-card state, bound platform ids and age, then either
 * reports the user as playable or starts anti-addiction handling. Anti-addiction runs as two
 * heartbeat chains, minor and guest, built from messages on a main-looper Handler: a message sends
 * an online-time request, and the response usually posts the next message after the configured
 * interval. onPause saves the time elapsed since the last send and removes the pending message;
 * onResume reposts it with the remaining delay. setDelegate must come before openSession, and
 * openSession before login or register.
 */
package com.obterex.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.ddphoneloginlib.DDLoginLib;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.AntiAddiction.AntiAddictionVerification;
import com.obterex.sdk.account.bean.AntiAddictionVerificationBean;
import com.obterex.sdk.account.view.BindMobileDialog;
import com.obterex.sdk.account.views.BaseWindow;
import com.obterex.sdk.account.views.DialogId;
import com.obterex.sdk.account.views.WindowId;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ResourceUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.obterex.sdk.utils.StringUtils;
import com.obterex.sdk.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account system.
 */
public class ObterexAccount extends BaseModule {
    private static final String LOG_TAG = ObterexAccount.class.getSimpleName();
    /**
     * Message codes handled by AntiAddictionHandler: 101 and 102 each drive one repeating
     * heartbeat chain, while 103 and 104 each trigger a single delegate callback.
     */
    private static final int MINOR_HEART_BEAT_MESSAGE = 101;
    private static final int GUEST_HEART_BEAT_MESSAGE = 102;
    /**
     * Capacity used only when initialize first creates checkSessionUserList.
     */
    private static int CHECK_SESSION_USER_LIST_INITIAL_CAPACITY = 20;
    /**
     * Sent as the ver query parameter of the remote URL, so an endpoint E becomes
     * "E/client_api.php?ver=5".
     */
    private static int SERVER_VERSION_CODE = 5;
    private static final int GUEST_LIMIT_PLAY_MESSAGE = 103;
    private static final int NEED_BIND_IDCARD_MESSAGE = 104;
    /**
     * 5 * 60 * 1000 = 300000 ms. Used as the heartbeat delay in place of the configured interval
     * whenever a restriction test flag is on.
     */
    public static long ANTIADDICTION_HEART_BEAT_DEFAULT = 5 * 60 * 1000;
    /**
     * HTML confirmation prompts for three age bands. They are public and static so other code can
     * read them, and initialize replaces each one when the matching tips_ageN_html key is present.
     */
    public static String tips_age8 = "<font color=#1a1a1a>系统识别你的真实信息未满8岁，根据国家相关规定，</font><font color=#06ae56>你仅可在周五、周六、周日和法定节假日每晚8点至9点</font><font color=#1a1a1a>登录游戏，且</font><font color=#06ae56>在游戏中不可充值</font><font color=#1a1a1a>，你确定以此信息进行实名验证吗？</font>";
    public static String tips_age16 = "<font color=#1a1a1a>系统识别你的真实信息未满16岁，根据国家相关规定，</font><font color=#06ae56>你仅可在周五、周六、周日和法定节假日每晚8点至9点</font><font color=#1a1a1a>登录游戏，且</font><font color=#06ae56>单次充值不得超过50元人民币，每月累计充值金额不得超过200元人民币</font><font color=#1a1a1a>，你确定以此信息进行实名验证吗？</font>";
    public static String tips_age18 = "<font color=#1a1a1a>系统识别你的真实信息未满18岁，根据国家相关规定，</font><font color=#06ae56>你仅可在周五、周六、周日和法定节假日每晚8点至9点</font><font color=#1a1a1a>登录游戏，且</font><font color=#06ae56>单次充值不得超过100元人民币，每月累计充值金额不得超过400元人民币</font><font color=#1a1a1a>，你确定以此信息进行实名验证吗？</font>";
    /**
     * Config key whose value is kept in mobilePartten and also passed to
     * DDLoginLib.setMobileNumberParten.
     */
    private static String MOBILE_PARTTEN_TAG = "mobile_partten_tag";
    /**
     * Static, so every instance shares it; setDelegate writes it through the instance. Several
     * paths call it without a null check, so it must be set before sessions, logins or heartbeats
     * start.
     */
    private static Delegate delegate;
    /**
     * Bound to the main looper, so all four message kinds and the jobs posted by startNewTimerTask
     * run one at a time on the UI thread. Each heartbeat case stamps its send time before the
     * request, which lets saveOnlineStatus and saveGuestStatus measure elapsed time.
     */
    private Handler AntiAddictionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEED_BIND_IDCARD_MESSAGE:
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "NEED_BIND_IDCARD_MESSAGE");
                    // Nothing is sent when there is no session.
                    if (getSession() != null) {
                        delegate.onNeedBindIdCard(getSession().getFpid(), getSession().getAccountType());
                    }
                    break;
                case MINOR_HEART_BEAT_MESSAGE:
                    // System.nanoTime is monotonic, so wall-clock changes do not distort the
                    // elapsed time measured on pause.
                    lastSendTime = System.nanoTime();
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "MINOR_HEART_BEAT_MESSAGE");
                    heartBeatTimer();
                    break;
                case GUEST_HEART_BEAT_MESSAGE:
                    guestLastSendTime = System.nanoTime();
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "GUEST_HEART_BEAT_MESSAGE");
                    guestHeartBeatTimer();
                    break;
                case GUEST_LIMIT_PLAY_MESSAGE:
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "GUEST_LIMIT_PLAY_MESSAGE");
                    // Guest limitation is only reported while no platform ids are bound. Once
                    // bindSocialInfo has filled platofrmIds, for example after a social bind, a
                    // queued message is ignored.
                    if((platofrmIds == null || platofrmIds.size() <= 0) &&getSession()!=null) {
                        delegate.onGuestLimitedPlay(getSession().getFpid(), getSession().getAccountType());
                    }
            }
        }
    };
    private static ObterexAccount instance;
    /**
     * Filled by the first successful getAvailableAccountTypes; later calls return it without a
     * request.
     */
    private static Set<ObterexAccountType> availableAccountTypes;
    private boolean enableWelcomeMessage = true;
    private boolean enableForceBinding = false;
    /**
     * 259200000 ms is 72 hours. It is replaced by force_binding_after_seconds * 1000 when that key
     * is configured.
     */
    private long forceBindingAfterMillis = 259200000;
    /**
     * 86400000 ms is 24 hours. It is only replaced by a positive guest_free_time and is exposed
     * through getGuestFreeTime.
     */
    private long guestFreeTime = 86400000;
    /**
     * Delay (300000 ms) before checkAntiAddictionStatus runs again after a guest chooses to bind a
     * social account in the limit dialog.
     */
    private long checkAntiAddictionDelayTime = 5 * 60 * 1000;
    /**
     * Built once by showGuestLimitedPlayWindow; later calls show the same dialog again.
     */
    private static Dialog guestAlertDialog;
    private boolean enableBindAccountInUserCenter = true;
    private boolean enableSwitchAccountInUserCenter = true;
    private boolean enableLogoutInUserCenter = true;
    private boolean enableSwitchToBoundAccount = true;
    private boolean enableChangePassword = true;
    private boolean enableFanpage = false;
    private boolean enableCheckSession = true;
    private boolean enableShowIdCard = true;
    private boolean enableShowGuestLimit= true;
    private boolean missCloseBtInIdCard = false;
    private String fanpageUrl;
    /**
     * Set when onOpenSession forces the bind panel. onBindAccountSuccess and onBindAccountError
     * clear it, and while it is set a bind outcome is reported as onLoginSuccess.
     */
    private boolean forceBindingFlag;
    private String mIdcardHint;
    /**
     * Set when the account-info request fails; NetBroadcastReceiver calls bindSocialInfo again
     * once connectivity returns, then clears it.
     */
    private boolean isRequestFailed;
    /**
     * Non-empty platform ids from the latest account-info response. It is cleared on each
     * successful fetch and on logout. Whether it is empty decides between the guest path and the
     * need-id-card path.
     */
    private List<String> platofrmIds = new ArrayList<>();
    /**
     * Raw response of the latest successful get_account_info request.
     */
    public JSONObject BindINfo = new JSONObject();
    private String mobilePartten = "";
    /**
     * Close behaviour of the id-card window. It is set by showBindIdCardWindow and
     * showBindIdCardWindowByString and read by getClosedStatus.
     */
    public static IdcardClosedType isForceBindingFlag = IdcardClosedType.CONFIGURABLE;
    public static boolean enableShowLogo = true;
    public static boolean enableShowClose = false;
    /**
     * Created lazily. Entries are appended and never cleared, so running initialize twice with the
     * same list stores each name twice.
     */
    private ArrayList<String> checkSessionUserList;
    /**
     * Holds delegate callbacks that are deferred while the user center is on the window stack;
     * runJobsInQueue drains it.
     */
    private final static JobQueue jobQueue = new JobQueue();
    /**
     * Minutes between minor heartbeats; multiplied by 60 * 1000 wherever it becomes a delay.
     * sendOnlineStatusInstantly overwrites it.
     */
    private int minorIntervalTime = 5;
    private int guestIntervalTime = 5;
    /**
     * When true, minor requests carry current_time and use the 300000 ms default delay instead of
     * minorIntervalTime.
     */
    private static boolean minorRestrictionTest = false;
    private IntentFilter netFilter;
    private NetBroadcastReceiver netReceiver;
    /**
     * Zero means no minor chain is running, which turns saveOnlineStatus and sendOnlineStatus into
     * no-ops.
     */
    private long lastSendTime;
    private long guestLastSendTime;
    private boolean guestRestrictionTest = false;
    /**
     * True for the first request of a minor chain. That request reports only the stored offline
     * time, and its response triggers onMinorInfoHint and onPlayingState.
     */
    private boolean isFirstSend;
    private boolean guestFirstSend;
    /**
     * Blocks sendAntiAddictionMsg from rescheduling and makes the pause and resume handlers skip
     * the minor chain.
     */
    private boolean isStopHeartBeat = false;
    private boolean guestStopHeartBeat = false;
    /**
     * Decides whether exhausted guest time raises GUEST_LIMIT_PLAY_MESSAGE (true) or
     * NEED_BIND_IDCARD_MESSAGE (false).
     */
    private boolean mRequiredBindSocial = true;
    /**
     * When false, a successful try-bind or try-login calls ddOpenUserOnlineMonitor(false).
     */
    private boolean mEnableUserOnlineMonitor = false;

    /**
     * Get singleton instance
     */
    public static ObterexAccount getInstance() {
        // The unlocked check avoids synchronizing once the instance exists; the second check
        // inside the lock stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (ObterexAccount.class){
                if(instance == null)
                instance = new ObterexAccount();
            }
        }
        return instance;
    }

    /**
     * Keys that are absent leave a field's default in place. caltanix_id_alias,
     * is_idcard_verify_use_pay_service, check_way and email_register_verify_type are saved to
     * local storage when present and wiped when absent, so a value from an earlier config does not
     * carry over. A key of the wrong type makes getBoolean, getInt or getLong throw; the exception
     * propagates and moduleInitialized stays false.
     */
    @Override
    public void initialize(JSONObject config) throws Exception {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "DDLoginLib start");
        DDLoginLib.setAppInfo(ContextUtils.getGameId(), ContextUtils.getGameKey());
        // Debug mode is on only in the sandbox environment.
        DDLoginLib.setDebug(RuntimeConstantsUtils.getEnvironment().equals(ObterexSdk.EnviromentType.SANDBOX));
        if(config.has(MOBILE_PARTTEN_TAG)) {
            // The field keeps the value through get().toString(), while the library receives
            // getString of the same key.
            mobilePartten=config.get(MOBILE_PARTTEN_TAG).toString();
            DDLoginLib.setMobileNumberParten(config.getString(MOBILE_PARTTEN_TAG));

        }
        // Passes the activity current at initialization time.
        DDLoginLib.setActivity(ContextUtils.getCurrentActivity());
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "DDLoginLib end");

        //ddsdk实名制配置
        AntiAddictionVerification.getInstance().setConfig(config);
        if (config.has("show_logo")) {
            enableShowLogo = config.getBoolean("show_logo");
        }
        if(config.has("show_close")) {
            enableShowClose = config.getBoolean("show_close");
        }

        if (config.has("enable_user_online_monitor")) {
            mEnableUserOnlineMonitor = config.getBoolean("enable_user_online_monitor");
        }

        if(config.has("caltanix_id_alias")){
            String alias = config.getString("caltanix_id_alias");
            LocalStorageUtils.save("caltanix_id_alias",alias);
        }else{
            LocalStorageUtils.wipe("caltanix_id_alias");
        }
        if(config.has("idcard_verify_hint_content")){
            mIdcardHint = config.getString("idcard_verify_hint_content");
        }

        LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG,"idcard_verify_hint_content: "+mIdcardHint);
        if(config.has("is_idcard_verify_use_pay_service")){
            LocalStorageUtils.save("is_idcard_verify_use_pay_service",config.getBoolean("is_idcard_verify_use_pay_service"));
        }else{
            LocalStorageUtils.wipe("is_idcard_verify_use_pay_service");
        }

        if(config.has("check_way")){
            LocalStorageUtils.save("check_way",config.getInt("check_way"));
        }else{
            LocalStorageUtils.wipe("check_way");
        }

        if(config.has("email_register_verify_type")){
            LocalStorageUtils.save("email_register_verify_type",config.getInt("email_register_verify_type"));
        }else{
            LocalStorageUtils.wipe("email_register_verify_type");
        }
        // An empty endpoint changes nothing. For an endpoint E, both the passport endpoint and the
        // remote URL are set, the latter to E/client_api.php?ver=5.
        if(config.has("passport_client_api_endpoint")) {
            String passporturl=config.getString("passport_client_api_endpoint");
            if(!TextUtils.isEmpty(passporturl)){
                RuntimeConstantsUtils.setPassportClientEndpoint(passporturl);
                RemoteManager.getInstance().setRemotUrl(String.format("%s/client_api.php?ver=%d", passporturl,SERVER_VERSION_CODE));
            }

        }
        if (config.has("enable_welcome_msg")) {
            enableWelcomeMessage = config.getBoolean("enable_welcome_msg");
        }
        if (config.has("quick_login_warning_tx")) {
            ObterexSdk.waringTx = config.getString("quick_login_warning_tx");
        }
        // force_binding_after_seconds is only read when enable_force_binding_window is present;
        // for example 3600 becomes 3600000 ms.
        if (config.has("enable_force_binding_window")) {
            enableForceBinding = config.getBoolean("enable_force_binding_window");
            if (config.has("force_binding_after_seconds")) {
                forceBindingAfterMillis = config.getLong("force_binding_after_seconds") * 1000;
            }
        }

        if (config.has("enable_show_idcard")) {
            enableShowIdCard = config.getBoolean("enable_show_idcard");

        }

        if (config.has("miss_close_in_idcard_window")) {
            missCloseBtInIdCard = config.getBoolean("miss_close_in_idcard_window");
        }

        if(config.has("enable_show_guest_limit")){
            enableShowGuestLimit= config.getBoolean("enable_show_guest_limit");
        }

        // Zero or negative values are ignored. A positive value is stored as given, with no unit
        // conversion.
        if(config.has("guest_free_time") && config.getLong("guest_free_time") > 0) {
            guestFreeTime = config.getLong("guest_free_time");
        }
        if (config.has("enable_bind_account")) {
            enableBindAccountInUserCenter = config.getBoolean("enable_bind_account");
        }
        if (config.has("enable_switch_account")) {
            enableSwitchAccountInUserCenter = config.getBoolean("enable_switch_account");
        }
        if (config.has("enable_change_password")) {
            enableChangePassword = config.getBoolean("enable_change_password");
        }
        if (config.has("enable_logout")) {
            enableLogoutInUserCenter = config.getBoolean("enable_logout");
        }
        if (config.has("enable_switch_to_bound_account")) {
            enableSwitchToBoundAccount = config.getBoolean("enable_switch_to_bound_account");
        }

        // Fanpage settings apply only when both keys are present; either one alone is ignored.
        if ((config.has("enable_fanpage"))
                && (config.has("fanpage_url"))) {
            enableFanpage = config.getBoolean("enable_fanpage");
            fanpageUrl = config.getString("fanpage_url");
        }
        // The user list is read only when enable_check_session is present and true.
        if (config.has("enable_check_session")) {
            enableCheckSession = config.getBoolean("enable_check_session");
            if (enableCheckSession && config.has("check_session_user_list")) {
                JSONArray sessionUser = config.getJSONArray("check_session_user_list");
                if (checkSessionUserList == null) {
                    checkSessionUserList = new ArrayList<>(CHECK_SESSION_USER_LIST_INITIAL_CAPACITY);
                }
                int count = sessionUser.length();
                for(int j = 0; j < count; ++j) {
                    checkSessionUserList.add(sessionUser.getString(j));
                }
            }
        }


        // Given in minutes: 5 becomes a 300000 ms heartbeat delay.
        if (config.has("minor_online_interval_time")) {
            minorIntervalTime = config.getInt("minor_online_interval_time");
        }

        if (config.has("minor_online_restrictions_test")) {
            minorRestrictionTest = config.getBoolean("minor_online_restrictions_test");
        }

        if (config.has("guest_online_interval_time")) {
            guestIntervalTime = config.getInt("guest_online_interval_time");
        }

        if (config.has("guest_online_restrictions_test")) {
            guestRestrictionTest = config.getBoolean("guest_online_restrictions_test");
        }

        if(config.has("required_bind_social")) {
            mRequiredBindSocial = config.getBoolean("required_bind_social");
        }

        if(config.has("tips_age8_html")) {
            tips_age8 = config.get("tips_age8_html").toString();
        }
        if(config.has("tips_age16_html")) {
            tips_age16 = config.get("tips_age16_html").toString();
        }

        if(config.has("tips_age18_html")) {
            tips_age18 = config.get("tips_age18_html").toString();
        }
        // Set last, so a JSON error anywhere above leaves the module marked uninitialized.
        moduleConfig = config;
        moduleInitialized = true;
    }

    /**
     * Set up delegate for the current SDK instance.
     */
    public void setDelegate(final Delegate delegate) {
        // Writes the static field, so the delegate is shared by every holder of the class.
        this.delegate = delegate;
        // The forwarder captures the parameter, not the field, so calling setDelegate again
        // installs a new forwarder for the new delegate.
        AntiAddictionVerification.getInstance().setDelegate(new AntiAddictionVerification.Delegate() {
            @Override
            public void onAntiAddictioncCallable(boolean isPlayable, AntiAddictionVerificationBean antiAddictionVerificationBean) {
                delegate.onAntiAddictioncCallable(isPlayable,antiAddictionVerificationBean);
            }
        });
    }
    /**
     * Get current delegate.
     */
    public Delegate getDelegate() {
        return this.delegate;
    }

    /**
     * Open Session
     */
    public void openSession() {
        // Without a delegate it only logs. The session then stays unopened, and login and register
        // refuse to proceed.
        if (delegate == null) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Delegate not set, please call setDelegate() first.");
        } else {
            ObterexSession.getInstance().open();
        }
    }



    /**
     * Does nothing unless a user is logged in. It fetches get_account_info for the current fpid,
     * refreshes the session's id-card state, mobile, bound platform ids and age, then starts
     * anti-addiction or reports the user as playable. Results reach the caller only through
     * delegate callbacks. It runs after login, bind, try-bind, try-login and network recovery.
     */
    public void bindSocialInfo() {
        if (getInstance().isUserLoggedIn()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("game_id", ContextUtils.getGameId());
            params.put("fpid", getInstance().getSession().getFpid());
            params.put("method", "get_account_info");
            RequestHelper.request(params, false,new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    BindINfo = data;
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "bindSocialInfo:" + data.toString());
                    try {
                        if(data.has("pi")){
                            ObterexSdk.saveUserIdcardPI(data.getString("pi"));
                        }
                        // Defaults to 2 when check_way was never saved. A nonzero value uses the
                        // integer verify_idcard_status; zero uses the boolean is_verify_id_card.
                        // Example: check_way 1 with status 0 sets the session unverified.
                        int check_way = LocalStorageUtils.retrieveInteger("check_way",2);
                        if(check_way != 0) {
                            int status = 0;
                            if (data.has("verify_idcard_status")) {
                                status = data.getInt("verify_idcard_status");
                                ObterexSdk.saveVerifyIdCardStatus(status);
                            }
                            // The status is saved even when the key is missing (then 0), and the
                            // old is_verify_id_card entry is wiped.
                            LocalStorageUtils.save("verify_idcard_status",status);
                            LocalStorageUtils.wipe("is_verify_id_card");
                            getSession().setIdCardVerify(status != 0);
                            getSession().save();
                        }else {
                            // getBoolean throws when the key is missing. That jumps to the catch
                            // block and skips the platform ids and age below.
                            boolean isVerifyCard = data.getBoolean("is_verify_id_card");
                            LocalStorageUtils.wipe("verify_idcard_status");
                            // This path only marks the session verified; a false value leaves the
                            // session flag unchanged.
                            if (isVerifyCard&&enableShowIdCard) {
                                LocalStorageUtils.wipe("is_verify_id_card");
                                getSession().setIdCardVerify(true);
                                getSession().save();
                            }
                        }
                        if (data.has("id_card")) {
                            String current_card = data.getString("id_card");
                            getSession().setIdCard(current_card);
                        }
                        getSession().save();
                        // Clearing first makes the list reflect only this response. A missing or
                        // empty platform_ids leaves it empty, which later selects the guest paths.
                        platofrmIds.clear();
                        if (data.has("platform_ids")) {
                            JSONObject platformIdsJson = data.getJSONObject("platform_ids");
                            Iterator<String> keys = platformIdsJson.keys();
                            String key, id;
                            while (keys.hasNext()) {
                                key = keys.next();
                                id = platformIdsJson.getString(key);
                                if (!TextUtils.isEmpty(id)) platofrmIds.add(id);
                                // An id containing "mobile:" sets the session mobile with that
                                // prefix removed, so "mobile:X" becomes "X".
                                if (id.contains("mobile:"))
                                    getSession().setMobile(id.replace("mobile:", ""));
                            }
                        }

                        // The age comes from id_card_age when check_way is 0 and from
                        // id_card_age_gov otherwise. Both are saved under id_card_age, and it
                        // stays 0 when the key is missing.
                        int current_age = 0;
                        if(check_way == 0) {
                            if (data.has("id_card_age")) {
                                current_age = data.getInt("id_card_age");
                                LocalStorageUtils.save("id_card_age",current_age);
                            }
                        }else {

                            if (data.has("id_card_age_gov")) {
                                current_age = data.getInt("id_card_age_gov");
                                LocalStorageUtils.save("id_card_age",current_age);
                            }
                        }
                        // Ages 1 to 17, or -1, start anti-addiction; 0 (missing) or 18 and over
                        // report the user as playable. Example: 16 calls startAntiAddictionLogic,
                        // 0 calls onPlayingState(true).
                        if ((current_age > 0 && current_age < 18) || current_age == -1) {
                            startAntiAddictionLogic();
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "startAntiAddictionLogic current_age:" + current_age);
                        }else {
                            if(delegate!=null)
                                delegate.onPlayingState(true,null,getSession().getFpid());
                        }
                            // Runs for every age, including 0, with the current verify flag.
                            AntiAddictionVerification.getInstance().antiAddictionVerification(current_age, getSession().isIdCardVerify());
                    } catch (JSONException e) {
                        // A parse failure reports the user as not playable with code 1208.
                        // onBindSocialInfo(true) below still runs.
                        if (delegate != null) {
                            delegate.onPlayingState(false, ObterexError.getInstance().setErrorInfo(
                                    1208, ObterexError.FailedToParseAccountResponse), getSession().getFpid());
                        }
                        e.printStackTrace();
                    }


                    if(delegate == null) {
                        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "delegate==null");
                    } else {
                        delegate.onBindSocialInfo(true, platofrmIds, "");
                        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "delegate!=null");
                    }


                    // Refreshes the user center when it is open, so it shows the newly fetched
                    // binding state.
                    if (WindowManager.getInstance().isUserCenterInStack()) {
                        WindowManager.getInstance().onBindAccountSuccess();
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    // Lets NetBroadcastReceiver retry the fetch once the network is back.
                    isRequestFailed = true;
                    LogUtil.terminal(LogUtil.LogType.d, null, "get_account_info", "bindSocialInfo onerror:" + error.toJsonString());
                    if(delegate != null) {
                        delegate.onBindSocialInfo(false, platofrmIds, error.toJsonString());
                    }
                }
            });
        }
    }

    /**
     * Only one job can be pending at a time. The job itself must reset isTimerRuning, and a call
     * made while a job is pending is dropped.
     */
    private void startNewTimerTask(Runnable job, long delayMillis) {
        if(!isTimerRuning) {
            isTimerRuning = true;
            AntiAddictionHandler.postDelayed(job, delayMillis);
        }
    }

    /**
     * Re-evaluates after a guest chose to bind. An unverified non-Express account needs an id
     * card. An unverified Express account with no email and no mobile goes through the guest-limit
     * message. An unverified Express account with an email or mobile needs an id card. Verified
     * accounts trigger nothing.
     */
    private void checkAntiAddictionStatus(){
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "checkAntiAddictionStatus");
        ObterexSession session = getSession();
        if(isUserLoggedIn() && session !=null){
            if(!session.getAccountType().equals(ObterexAccountType.Express)){
                if(!session.isIdCardVerify()){
                    delegate.onNeedBindIdCard(session.getFpid(), session.getAccountType());
                    AntiAddictionVerification.getInstance().needBindOrGuestPlay(true);
                }
            }else{
                if (TextUtils.isEmpty(session.getEmail())&&TextUtils.isEmpty(session.getMobile())) {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "checkAntiAddictionStatus GUEST_LIMIT_PLAY_MESSAGE");
                    if(!session.isIdCardVerify()){
                        if (AntiAddictionHandler != null) {
                            // Sent through the handler, so the platform-id check in handleMessage
                            // also applies.
                            AntiAddictionHandler.sendEmptyMessage(GUEST_LIMIT_PLAY_MESSAGE);
                        }
                        AntiAddictionVerification.getInstance().needBindOrGuestPlay(false);
                    }
                } else if(!session.isIdCardVerify()){
                    delegate.onNeedBindIdCard(session.getFpid(), session.getAccountType());
                    AntiAddictionVerification.getInstance().needBindOrGuestPlay(true);
                }
            }
        }
    }

    /**
     * A null type opens the main login panel.
     */
    public void login() {
        login(null, null);
    }

    /**
     * Guards startNewTimerTask; set on posting and cleared by the posted job.
     */
    private boolean isTimerRuning = false;

    /**
     * Branches in order: a verified session starts the minor heartbeat. An Express account with
     * bound platforms needs an id card. An Express account with neither email nor mobile starts
     * the guest heartbeat. Any other unverified session needs an id card. Example: an Express
     * guest with no bindings and guest limits enabled starts message 102.
     */
    private void startAntiAddictionLogic(){
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "startAntiAddictionLogic");
            if (getSession().isIdCardVerify()) {
                clearGuestStatus();
                // The pending-message check stops a second minor chain from starting while one is
                // already queued.
                if (AntiAddictionHandler != null && !AntiAddictionHandler.hasMessages(MINOR_HEART_BEAT_MESSAGE)) {
                    isStopHeartBeat = false;
                    // Marks the chain's first request, which reports only the stored offline time.
                    isFirstSend = true;
                    lastSendTime = System.nanoTime();
                    AntiAddictionHandler.sendEmptyMessage(MINOR_HEART_BEAT_MESSAGE);
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "send anti-addiction msg");
                }
            } else if (getSession().getAccountType().getGroup().equals(ObterexAccountType.Group.Express)) {
                if (platofrmIds != null && platofrmIds.size() > 0 && !getSession().isIdCardVerify()) {
                    clearGuestStatus();
                    if (AntiAddictionHandler != null)
                        AntiAddictionHandler.sendEmptyMessage(NEED_BIND_IDCARD_MESSAGE);
                } else {
                    if (TextUtils.isEmpty(getSession().getEmail()) && TextUtils.isEmpty(getSession().getMobile())) {
                        // The guest chain starts only when enable_show_guest_limit allows it.
                        if(enableShowGuestLimit && AntiAddictionHandler != null && !AntiAddictionHandler.hasMessages(GUEST_HEART_BEAT_MESSAGE)) {
                            guestStopHeartBeat = false;
                            guestFirstSend = true;
                            guestLastSendTime = System.nanoTime();
                            AntiAddictionHandler.sendEmptyMessage(GUEST_HEART_BEAT_MESSAGE);
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "guest send anti-addiction msg");
                        }
                    } else if (!getSession().isIdCardVerify()) {
                        clearGuestStatus();
                        if (AntiAddictionHandler != null)
                            AntiAddictionHandler.sendEmptyMessage(NEED_BIND_IDCARD_MESSAGE);
                    }
                }

            } else {
                if (!getSession().isIdCardVerify() && AntiAddictionHandler != null)
                    AntiAddictionHandler.sendEmptyMessage(NEED_BIND_IDCARD_MESSAGE);
            }
    }

    /**
     * Prompt user login panel.
     */
    public void loginEmail(){
        WindowManager.getInstance().showEmailAccount();
    }

    /**
     * A wrapper method to quickly log user in with specific account type.
     *
     * @param accountType An instance of ObterexAccountType.
     */
    public void login(ObterexAccountType accountType) {
        login(accountType, null);
    }

    /**
     * Prompt user login panel with given parameters.
     *
     * @param parameters A map contains the parameters to login.
     */
    public void login(ObterexAccountType accountType, Map<String, String> parameters) {
        // Returns silently when already logged in or when the session is not open. Email with no
        // parameters opens the email window. A null type opens the main login panel. Social types
        // go through the Social.login API first. Other types authenticate directly, with method
        // set to accountType.getApi().
        if (isUserLoggedIn()) {
            return;
        }

        if (!getSession().isOpened()) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Session not open, please call openSession() first().");
            return;
        }
        if(accountType == ObterexAccountType.Email && parameters == null) {
            WindowManager.getInstance().showEmailAccount();
            return;
        }
        if (accountType == null) {
            WindowManager.getInstance().showLogin();
        } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
            Bundle socialParams = new Bundle();
            socialParams.putString("social_type", accountType.getSocialType());

            ObterexSdk.callApi("Social.login", socialParams, new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Social Login Success");
                    try {
                        Map<String, String> parameters = new HashMap<>();
                        parameters.put("method", accountType.getApi());
                        parameters.put("social_type", accountType.getSocialPlatform());
                        String uid = data.getString("uid");
                        String unionid = null;
                        // A wx uid may carry a union id after a colon: "abc:def" sends uid abc and
                        // union_id def. A uid without a colon is kept whole and sends no union_id.
                        if (accountType.getSocialPlatform().equals("wx")) {
                            String[] wxarray = uid.split(":");
                            if (wxarray != null && wxarray.length > 1) {
                                unionid = wxarray[1];
                                uid = wxarray[0];
                            }
                            if (!TextUtils.isEmpty(unionid)) {
                                parameters.put("union_id", unionid);
                            }
                        }
                        // Formed as platform:uid, for example "wx:abc".
                        parameters.put("platform_id", String
                                .format("%s:%s", accountType.getSocialPlatform(), uid));
                        parameters.put("access_token", data.getString("access_token"));
                        if (data.has("email"))
                            parameters.put("platform_email", data.getString("email"));
                        if (data.has("name"))
                            parameters.put("platform_name", data.getString("name"));
                        if (data.has("pic"))
                            parameters.put("pic", data.getString("pic"));
                        if (data.has("mac_key"))
                            parameters.put("mac_key", data.getString("mac_key"));
                        getSession().authenticate(accountType, parameters);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onLoginError(ObterexError.getInstance());
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    onLoginError(error);
                    // The failure is traced as login_fail with the mode from getLoginMode and the
                    // numeric error code.
                    Map<String, String> params = new HashMap<>();
                    params.put("mode", getLoginMode());
                    params.put("error_code", String.valueOf(error.getIntValue()));
                    BiTraceManager.getInstance().traceEvent(params, "login_fail");
                }
            });
        } else {
            // A caller-supplied map is modified in place: its method entry is overwritten.
            if (parameters == null) {
                parameters = new HashMap<>();
            }
            parameters.put("method", accountType.getApi());
            getSession().authenticate(accountType, parameters);
        }
    }

    /**
     * Maps the session's current account type to a mode code: Express "2", WeChat "3", QQ "4",
     * TapTap "7", Mobile "1", and "" for anything else. It reads the session, not the type of the
     * failed attempt.
     */
    private String getLoginMode() {
        ObterexAccountType accountType = getSession().getAccountType();
        return accountType == ObterexAccountType.Express? "2" : accountType == ObterexAccountType.WeChat? "3" : accountType == ObterexAccountType.QQ? "4" :
                accountType == ObterexAccountType.TapTap? "7" : accountType == ObterexAccountType.Mobile? "1" : "";
    }

    /**
     * Register Email account.
     *
     * @param email    Email address.
     * @param password password.
     */
    public void register(String email, String password, String token) {
        if (isUserLoggedIn()) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "User has already logged in, try to logout first.");
        } else if (!getSession().isOpened()) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Session not open, please call openSession() first.");
        } else {
            // Defaults to verify type 1 when the config did not provide
            // email_register_verify_type; the value is sent as a string.
            int verify_type = LocalStorageUtils.retrieveInteger("email_register_verify_type",1);
            Map<String, String> parameters = new HashMap<>();
            parameters.put("method", "signup");
            parameters.put("email", email);
            parameters.put("password", password);
            parameters.put("email_register_verify_type",String.valueOf(verify_type));
            // The token is optional; null or empty is left out of the request.
            if(!TextUtils.isEmpty(token)) {
                parameters.put("token", token);
            }
            getSession().authenticate(ObterexAccountType.Email, parameters);
        }
    }

    /**
     * Create a new Express account.
     */
    public void createNewExpressAccount() {
        // The guid is the md5 of the Android id plus the current millis. It is saved under "guid"
        // before login, so each call produces and saves a new one, even when login then returns
        // early because a user is logged in.
        Context context = ContextUtils.getCurrentActivity();
        String android_id = DeviceUtils.getAndroidId(context);
        String guid = DeviceUtils.md5(android_id + System.currentTimeMillis());
        LocalStorageUtils.save("guid", guid);
        login(ObterexAccountType.Express);
    }

    /**
     * Log user out of the game.
     */
    public void logout() {
        // Steps in order: an asynchronous library logout whose callbacks ignore the result, a
        // social logout for social types, then clearing platform ids, the minor chain, the guest
        // chain and verification data. session.logout runs last, after all anti-addiction state is
        // reset.
        if (!isUserLoggedIn()) {
            LogUtil.terminal(LogUtil.LogType.w, null, LOG_TAG, "User not logged in.");
            return;
        }
        ObterexSession session = getSession();
        ObterexAccountType accountType = session.getAccountType();
        DDLoginLib.DDLogOutApi(new DDLoginLib.DDPhoneLogOutCallback() {
            @Override
            public void onLogOutComplete() {

            }

            @Override
            public void onLogOutFail(String s) {

            }
        });
        if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
            Bundle socialParams = new Bundle();
            socialParams.putString("social_type", accountType.getSocialType());
            ObterexSdk.callApi("Social.logout", new Class<?>[]{Bundle.class}, socialParams);
        }
        if(platofrmIds != null) {
            platofrmIds.clear();
        }
        clearAntiAddictionMsg();
        // lastSendTime 0 together with isStopHeartBeat makes later pause and resume calls skip the
        // minor chain.
        lastSendTime = 0;
        isStopHeartBeat = true;
        clearGuestStatus();
        AntiAddictionVerification.getInstance().clearGameMessage();
        session.logout();
    }
    /**
     * Prompt bind account panel.
     */
    public void bind() {
        // A null type opens the BindPhone window.
        bind(null, null);
    }
    /**
     * A wrapper method to quickly bind user with a specific account type.
     *
     * @param accountType An instance of ObterexAccountType.
     */
    public void bind(ObterexAccountType accountType) {
        bind(accountType, null);
    }

    /**
     * A wrapper method to quickly bind user with a WeChat account type.
     */
    public void bindWeChat() {bind(ObterexAccountType.WeChat, null);}

    /**
     * A wrapper method to quickly bind user with a QQ account type.
     */
    public void bindQQ() {bind(ObterexAccountType.QQ, null);}

    /**
     * A wrapper method to quickly bind user with a TapTap account type.
     */
    public void bindTapTap() {bind(ObterexAccountType.TapTap, null);}

    /**
     * Show the dialog for binding a mobile number.
     */
    public void bindMobile() {
        // The dialog is full-screen styled, centred, wrap-content and not cancelable by outside
        // touches. It is registered with WindowManager under DialogId.BindPhone after being shown.
        BindMobileDialog dialog = new BindMobileDialog(ContextUtils.getCurrentActivity(), ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "fp__dialog_fullscreen"));
        dialog.getWindow().setWindowAnimations(ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "popwin_anim"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        WindowManager.getInstance().addDialog(DialogId.BindPhone, dialog);
    }

    /**
     * Prompt bind account panel with given parameters.
     *
     * @param parameters A map contains the parameters to bind.
     */
    public void bind(ObterexAccountType accountType, Map<String, String> parameters) {
        // Requires a logged-in user. Express can never be bound and fails at once. Social types
        // run Social.login first. Any other type sends signup with the current fpid. Unlike login,
        // every bind request carries the current fpid.
        if (!isUserLoggedIn()) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "User is not logged in.");
            return;
        }
        if (accountType == null) {
            WindowManager.getInstance().showWindow(WindowId.BindPhone);
        } else if (accountType.equals(ObterexAccountType.Express)) {
            onBindAccountError(ObterexError.getInstance());
        } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
            Bundle socialParams = new Bundle();
            socialParams.putString("social_type", accountType.getSocialType());
            ObterexSdk.callApi("Social.login", socialParams, new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Social Login Success");
                    try {
                        Map<String, String> parameters = new HashMap<>();
                        parameters.put("method", accountType.getApi());
                        parameters.put("social_type", accountType.getSocialPlatform());
                        parameters.put("fpid", getSession().getFpid());

                        String uid = data.getString("uid");
                        String unionid = null;
                        if (accountType.getSocialPlatform().equals("wx")) {
                            String[] wxarray = uid.split(":");
                            if (wxarray != null && wxarray.length > 1) {
                                unionid = wxarray[1];
                                uid = wxarray[0];
                            }
                            if (!TextUtils.isEmpty(unionid)) {
                                parameters.put("union_id", unionid);
                            }
                        }
                        parameters.put("platform_id", String
                                .format("%s:%s", accountType.getSocialPlatform(), uid));
                        parameters.put("access_token", data.getString("access_token"));
                        if (data.has("email"))
                            parameters.put("platform_email", data.getString("email"));
                        if (data.has("name"))
                            parameters.put("platform_name", data.getString("name"));
                        if (data.has("pic"))
                            parameters.put("pic", data.getString("pic"));
                        getSession().authenticate(accountType, parameters);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ObterexError error = ObterexError.getInstance();
                        error.setErrorInfo(1118, ObterexError.FailedToBindWithSocialID);
                        onBindAccountError(error);
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    ObterexError obterexError = ObterexError.getInstance();
                    // When the social error has an empty message, a fixed fallback text is used.
                    obterexError.setErrorInfo(error.getIntValue(), !TextUtils.isEmpty(error.getErrorMsg()) ? error.getErrorMsg() : "绑定失败");
                    onBindAccountError(obterexError);
                }
            });
        } else {
            if (parameters == null) {
                parameters = new HashMap<>();
            }
            // The caller's map is modified: method and fpid are overwritten.
            parameters.put("method", "signup");
            parameters.put("fpid", getSession().getFpid());
            getSession().authenticate(accountType, parameters);
        }
    }

    /**
     * The fpid before a try-bind; tryBindSuccess compares it with the returned session to tell a
     * bind from a login.
     */
    private static String oldfpid ="";

    /**
     * 1 maps to QQ, 8 to TapTap, and any other value to WeChat; for example 3 gives WeChat.
     */
    public void tryBindElseLoginByInteger(int type){
        ObterexAccountType accountType = ObterexAccountType.WeChat;
        if(type == 1){
            accountType = ObterexAccountType.QQ;
        }else if(type == 8){
            accountType = ObterexAccountType.TapTap;
        }
        tryBindElseLogin(accountType);
    }

    /**
     * Same mapping as the integer variant, but only the exact strings "1" and "8" are recognized.
     */
    public void tryBindElseLoginByString(String type){
        ObterexAccountType accountType = ObterexAccountType.WeChat;
        if(type.equals("1")){
            accountType = ObterexAccountType.QQ;
        }else if(type.equals("8")){
            accountType = ObterexAccountType.TapTap;
        }
        tryBindElseLogin(accountType);
    }


    public void tryBindElseLogin(final ObterexAccountType accountType){
        // Requires a logged-in, non-Express user. Only social types proceed; others stop after
        // oldfpid is recorded. A social login is first tried as a bind with the current fpid. If
        // that fails, the session is cleared and the same parameters are retried as a plain login.
        if(!isUserLoggedIn() || accountType.equals(ObterexAccountType.Express)) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "User is not logged in or wrong account type.");
            return;
        }
            oldfpid = getSession().getFpid();
            if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                Bundle socialParams = new Bundle();
                socialParams.putString("social_type", accountType.getSocialType());
                ObterexSdk.callApi("Social.login", socialParams, new ObterexCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {

                        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Social Login Success");

                        try {

                            final Map<String, String> parameters = new HashMap<>();
                            parameters.put("method", accountType.getApi());
                            parameters.put("social_type", accountType.getSocialPlatform());
                            parameters.put("fpid", getSession().getFpid());

                            String uid = data.getString("uid");
                            String unionid = null;
                            if (accountType.getSocialPlatform().equals("wx")) {
                                String[] wxarray = uid.split(":");
                                if (wxarray != null && wxarray.length > 1) {
                                    unionid = wxarray[1];
                                    uid = wxarray[0];
                                }
                                if (!TextUtils.isEmpty(unionid)) {
                                    parameters.put("union_id", unionid);
                                }
                            }
                            parameters.put("platform_id", String
                                    .format("%s:%s", accountType.getSocialPlatform(), uid));
                            parameters.put("access_token", data.getString("access_token"));
                            if (data.has("email"))
                                parameters.put("platform_email", data.getString("email"));
                            if (data.has("name"))
                                parameters.put("platform_name", data.getString("name"));
                            if (data.has("pic"))
                                parameters.put("pic", data.getString("pic"));
                            //控制是否进行直接登录
                            parameters.put("require_bound_info","true");
                            getSession().authenticate(accountType, parameters, new tryBind() {
                                @Override
                                public void tryBindSuccess(ObterexSession session) {
                                    if(!mEnableUserOnlineMonitor) {
                                        ObterexSdk.ddOpenUserOnlineMonitor(false);
                                    }
                                    LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG,"suiyi onBindOrLoginSuccess isbind: true"+session.toJsonString());
                                    boolean isbind = true;
                                    // An unchanged fpid is reported as isbind true; a different
                                    // fpid is reported as a login, isbind false.
                                    if(!oldfpid.equals(session.getFpid())){
                                        isbind = false;
                                    }
                                    ObterexAccount.delegate.onBindOrLoginSuccess(isbind, session);

                                    // A verified session's pending minor heartbeat is removed;
                                    // bindSocialInfo then starts the right chain for the resulting
                                    // account.
                                    if (getSession().isIdCardVerify() && AntiAddictionHandler != null && AntiAddictionHandler.hasMessages(MINOR_HEART_BEAT_MESSAGE)) {
                                        AntiAddictionHandler.removeMessages(MINOR_HEART_BEAT_MESSAGE);
                                    }

                                    clearGuestStatus();
                                    AntiAddictionVerification.getInstance().clearGameMessage();
                                    ObterexAccount.getInstance().bindSocialInfo();
                                }
                                //仅限Social登录方式使用
                                @Override
                                public void tryBindError(ObterexError error) {
                                    // The session is cleared and fpid removed so the retry
                                    // authenticates as a fresh login. The map still carries
                                    // require_bound_info and the social fields.
                                    getSession().clear();
                                    parameters.remove("fpid");
                                    LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG,"suiyi tryBindError isbind: false"+error.toJsonString());
                                    tryLogin(accountType,parameters);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            e.printStackTrace();
                            ObterexError error = ObterexError.getInstance();
                            error.setErrorInfo(1118, ObterexError.FailedToBindWithSocialID);
                            ObterexAccount.delegate.onBindOrLoginError(error);
                        }

                    }

                    @Override
                    public void onError(ObterexError error) {
                        ObterexAccount.delegate.onBindOrLoginError(error);
                    }
                });

            }

    }

    /**
     * On success, the login is logged and both heartbeat chains are reset completely before
     * bindSocialInfo evaluates the new account. Errors go to onBindOrLoginError.
     */
    private void tryLogin(ObterexAccountType type,Map<String,String> parameters){

        getSession().authenticate(type, parameters, new tryBind() {
            @Override
            public void tryBindSuccess(ObterexSession session) {
                ObterexSdk.logUserLogin(session.getFpid());
                if(!mEnableUserOnlineMonitor) {
                    ObterexSdk.ddOpenUserOnlineMonitor(false);
                }

                ObterexAccount.delegate.onBindOrLoginSuccess(false, session);
                LogUtil.terminal(LogUtil.LogType.d,LogUtil.NetLogType.rum,LOG_TAG,"tryLogin tryBindSuccess:"+session.toJsonString());


                clearAntiAddictionMsg();
                lastSendTime = 0;
                isStopHeartBeat = true;
                clearGuestStatus();
                AntiAddictionVerification.getInstance().clearGameMessage();
                ObterexAccount.getInstance().bindSocialInfo();
            }

            @Override
            public void tryBindError(ObterexError error) {
                LogUtil.terminal(LogUtil.LogType.e,LogUtil.NetLogType.rum,LOG_TAG,"tryLogin tryBindError："+error.toJsonString());
                ObterexAccount.delegate.onBindOrLoginError(error);
            }
        });

    }

    /**
     * Sends the session fpid without checking login. Results reach only the change-password
     * window; when that window is not on the stack, both success and error are dropped.
     */
    public void changePassword(String oldPassword, String newPassword) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("game_id", ContextUtils.getGameId());
        parameters.put("game_key", ContextUtils.getGameKey());
        parameters.put("method", "change_password");
        parameters.put("fpid", ObterexSession.getInstance().getFpid());
        parameters.put("old_password", oldPassword);
        parameters.put("new_password", newPassword);

        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG, "changePassword success = " + data.toString());
                    onChangePasswordPending(data.getString("fpid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ObterexError error = ObterexError.getInstance();
                    error.setErrorInfo(1117, ObterexError.FailedChangePassword);
                    onChangePasswordError(error);
                }
            }

            @Override
            public void onError(ObterexError error) {
                LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG, "changePassword error = " + error.toString());
                onChangePasswordError(error);
            }
        });
    }

    /**
     * Success passes the returned fpid on; a response without fpid becomes error 1208.
     */
    public void resetPassword(String email) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("method", "reset_password");
        parameters.put("email", email);

        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    onResetPasswordPending(data.getString("fpid"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    ObterexError error = ObterexError.getInstance();
                    error.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse);
                    onResetPasswordError(error);

                }
            }

            @Override
            public void onError(ObterexError error) {
                onResetPasswordError(error);
            }
        });
    }

    /**
     * Bind Mobile.
     * @param token     verification code.
     */
    public void linkMobile(String token, final Runnable runnable, final Runnable errorRunable) {
        // Sends type "3" with the current fpid. On success the session is marked verified, the
        // mobile is saved and runnable runs on the request callback's thread. A response without
        // mobile runs neither runnable. On error the toast is posted to the UI thread, while
        // errorRunable runs right away.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("method", "linkMobile");
        parameters.put("fpid", getSession().getFpid());
        parameters.put("token", token);
        parameters.put("type", "3");

        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    String mobile = data.getString("mobile");
                    getSession().setIdCardVerify(true);
                    getSession().setMobile(mobile);
                    getSession().save();
                    runnable.run();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ObterexError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            Toast.makeText(ContextUtils.getCurrentActivity(), String.format("关联手机失败,%s", error.getErrorMsg()),Toast.LENGTH_SHORT).show();
                    }
                });
                errorRunable.run();
            }
        });
    }

    /**
     * Validate the given email on the server.
     * @param email     Email address.
     */
    public void emailValidation(String email,final Runnable runnable,final Runnable errorRunable) {
        // runnable runs on any success, whatever the response contains. On error the toast is
        // posted to the UI thread, and errorRunable runs without waiting for it.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("method", "emailValidation");
        parameters.put("email", email);

        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                runnable.run();
            }

            @Override
            public void onError(ObterexError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ContextUtils.getCurrentActivity(), error.getErrorMsg(),Toast.LENGTH_SHORT).show();
                    }
                });
                errorRunable.run();
            }
        });
    }
    /**
     * Display user center.
     */
    public void showUserCenter() {
        // Only logs when no user is logged in.
        if (!isUserLoggedIn()) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "User is not logged in.");
            return;
        }
        WindowManager.getInstance().showUserCenter();
    }

    /**
     * Get available account types.
     *
     * @see ObterexAccount.OnGetAccountTypesListener#onError(com.obterex.sdk.ObterexError)
     * @see ObterexAccount.OnGetAccountTypesListener#onSuccess(java.util.Set)
     */
    public void getAvailableAccountTypes(final OnGetAccountTypesListener listener) {
        // The cached set is returned without a request; the cache stays null until a response has
        // been parsed.
        if (availableAccountTypes != null) {
            listener.onSuccess(availableAccountTypes);
            return;
        }
        // Prepared before the request and used for parse failures, with code 1208.
        final ObterexError obterexError = ObterexError.getInstance();
        obterexError.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("method", "retrieve_signin_methods");
        parameters.put("game_id", ContextUtils.getGameId());
        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    JSONArray types = data.getJSONArray("signin_methods");
                    if (types == null) {
                        listener.onError(obterexError);
                    } else {
                        availableAccountTypes = new HashSet<>();
                        for (int i = 0; i < types.length(); ++i) {
                            // Names are lowercased before lookup. Unknown names are logged and
                            // skipped, and social types are kept only when their social module
                            // helper is enabled.
                            String type = types.getString(i).toLowerCase();
                            ObterexAccountType accountType = ObterexAccountType.fromString(type);
                            if (accountType == null) {
                                LogUtil.terminal(LogUtil.LogType.w, null, LOG_TAG, "Unrecognized account type: " + type);
                            } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                                if (ObterexSdk.isModuleHelperEnabled("social", accountType.name().toLowerCase())) {
                                    availableAccountTypes.add(accountType);
                                } else {
                                    LogUtil.terminal(LogUtil.LogType.w, null, LOG_TAG, String.format("Social module %s not enabled.", accountType.name()));
                                }
                            } else {
                                availableAccountTypes.add(accountType);
                            }
                        }

                        listener.onSuccess(availableAccountTypes);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(obterexError);
                }
            }

            @Override
            public void onError(ObterexError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * If current user has logged in.
     *
     * @return true if user has logged in, otherwise return false.
     */
    public boolean isUserLoggedIn() {
        return getSession().isActive();
    }

    /**
     * Get singleton instance of ObterexSession.
     */
    public ObterexSession getSession() {
        return ObterexSession.getInstance();
    }

    public String getSessionJson() {
        return ObterexSession.getInstance().toJsonString();
    }

    /**
     * Handle cancel events during social account switch.
     */
    public void onSwitchToSocialLoginCancel() {
        // Falls back to an Express account type, saves the session, reports it as opened and runs
        // the full login-success path.
        ObterexSession session = getSession();
        session.setAccountType(ObterexAccountType.Express);
        session.save();
        delegate.onOpenSession(true);
        onLoginSuccess(session);
    }

    /* =================== Internal Event Handlers =================== */

    protected void onOpenSession(boolean isLoggedIn) {
        // When force binding is on and more time has passed since the first login than allowed,
        // the bind panel opens and login success waits for the bind result. Example: a first login
        // 4 days ago gives 345600000 ms, which is over 259200000, so bind() runs.
        delegate.onOpenSession(isLoggedIn);
        if (isLoggedIn) {
            long millis = System.currentTimeMillis() - getSession().getFirstLoginMillis();
            if (enableForceBinding && millis > forceBindingAfterMillis) {
                forceBindingFlag = true;
                bind();
            } else {
                onLoginSuccess(getSession());
            }
        }
    }

    protected void onLoginSuccess(ObterexSession session) {
        // Steps in order: save the recent user id, close the login windows, log the login, notify
        // the delegate, clear the new flag, fetch account info, then show the welcome popup.
        LocalStorageUtils.save("CONTEXT_UTILS_RECENTLY_USERID",session.getFpid());
        if (WindowManager.getInstance().getStackSize() != 0) {
            WindowManager.getInstance().onLoginSuccess();
        }
        ObterexSdk.logUserLogin(session.getFpid());
        delegate.onLoginSuccess(session);
        if (session.isNew()) {
            session.setNew(false);
            session.save();
        }
        ObterexAccount.getInstance().bindSocialInfo();
        if (enableWelcomeMessage) {
            showLoginWelcome();
        }
    }

    protected void onLoginError(ObterexError error) {
        // An error goes either to the open main login window or, after dismissing the loading
        // dialog, to the delegate, never to both.
        if (WindowManager.getInstance().isMainLoginInStack()) {
            WindowManager.getInstance().onLoginError(error);
        } else {
            BaseWindow.dismissLoadingDialog();
            delegate.onLoginError(error);
        }
    }

    protected void onBindAccountSuccess(ObterexSession session) {
        // Account info is refetched first so the platform ids match the new binding.
        ObterexAccount.getInstance().bindSocialInfo();
        if (!WindowManager.getInstance().isUserCenterInStack()) {
            // closes the bind panel and its loading dialog
            WindowManager.getInstance().onLoginSuccess();
            if (forceBindingFlag) {
                forceBindingFlag = false;
                delegate.onLoginSuccess(session);
            } else {
                delegate.onBindAccountSuccess(session);
            }
        } else {
            // While the user center is open, the delegate call is queued and replaces any queued
            // callback, so runJobsInQueue delivers only the latest bind outcome.
            jobQueue.clear();
            jobQueue.add(new JobQueue.Job() {
                @Override
                public void run() {
                    delegate.onBindAccountSuccess(session);
                }
            });
        }
    }

    protected void onBindAccountError(final ObterexError error) {
        if (!WindowManager.getInstance().isUserCenterInStack()) {
            // During a forced bind, failure still completes the login: windows close and
            // onLoginSuccess fires.
            if (forceBindingFlag) {
                forceBindingFlag = false;
                WindowManager.getInstance().onLoginSuccess();
                delegate.onLoginSuccess(getSession());
            } else {
                WindowManager.getInstance().onBindAccountError(error);
                delegate.onBindAccountError(error);
            }
        } else {
            jobQueue.clear();
            jobQueue.add(new JobQueue.Job() {
                @Override
                public void run() {
                    delegate.onBindAccountError(error);
                }
            });
            WindowManager.getInstance().onBindAccountError(error);
        }
    }

    protected void onUnbindAccountSuccess(ObterexSession session) {
        delegate.onUnbindAccountSuccess(session);
    }

    protected void onUnbindAccountError(ObterexError error) {
        delegate.onUnbindAccountError(error);
    }

    protected void onChangePasswordPending(String fpid) {
        // Forwarded only while the change-password window is on the stack.
        if (WindowManager.getInstance().isChangePasswordInStack()) {
            WindowManager.getInstance().onChangePasswordPending(fpid);
        }
    }

    protected void onChangePasswordError(ObterexError error) {
        if (WindowManager.getInstance().isChangePasswordInStack()) {
            WindowManager.getInstance().onChangePasswordError(error);
        }
    }

    protected void onResetPasswordPending(String fpid) {
        // Goes to the reset-password window when it is on the stack, otherwise to the delegate.
        if (WindowManager.getInstance().isResetPasswordInStack()) {
            WindowManager.getInstance().onResetPasswordPending(fpid);
        } else {
            delegate.onResetPasswordPending(fpid);
        }
    }

    protected void onResetPasswordError(ObterexError error) {
        if (WindowManager.getInstance().isResetPasswordInStack()) {
            WindowManager.getInstance().onResetPasswordError(error);
        } else {
            delegate.onResetPasswordError(error);
        }
    }

    protected void onLogout() {
        // The user center is told first; the logout is logged and the delegate notified in every
        // case.
        if (WindowManager.getInstance().isUserCenterInStack()) {
            WindowManager.getInstance().onLogout();
        }
        ObterexSdk.logUserLogout();
        delegate.onLogout();
    }

    public void onCloseUserCenter() {
        delegate.onCloseUserCenter();
    }

    private void showLoginWelcome() {
        // Replaces the "{}" placeholder in the welcome string for each account group: Express gets
        // a fixed prefix plus the fpid, Email the address, Social the SNS name or else the fpid,
        // Mobile the masked number. The layout is inflated before the session check, and nothing
        // is shown when the session is not open or has no account type.
        Activity activity = ContextUtils.getCurrentActivity();
        Window window = activity.getWindow();
        if (window == null) {
            LogUtil.terminal(LogUtil.LogType.w, null, LOG_TAG, "Could not get current active window.");
            return;
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(ResourceUtils.getLayoutId(activity, "dd_account_login_welcome"), null);
        String welcomeText = ResourceUtils.getString(activity, "dd_account_login_welcome");
        final ImageView logo = (ImageView) view.findViewById(ResourceUtils.getId(activity, "dd_account_welcome_icon"));
        ObterexSession session = getSession();
        if (!session.isOpened() || session.getAccountType() == null) {
            return;
        }
        switch (session.getAccountType().getGroup()) {
            case Express:
                // Express, Email and Mobile use replaceAll with the escaped regex; the Social case
                // uses a literal replace.
                welcomeText = welcomeText.replaceAll("\\{\\}", "玩家" + session.getFpid());
                logo.setImageResource(ResourceUtils.getDrawableId(activity, "btn_guest_1_normal"));
                break;
            case Email:
                welcomeText = welcomeText.replaceAll("\\{\\}", session.getEmail());
                logo.setImageResource(ResourceUtils.getDrawableId(activity, "btn_email_1_normal"));
                break;
            case Social:
                if (session.getAccountType().equals(ObterexAccountType.QQ)) {
                    logo.setImageResource(ResourceUtils.getDrawableId(activity, "btn_qq_1_normal"));
                } else if (session.getAccountType().equals(ObterexAccountType.TapTap)) {
                    logo.setImageResource(ResourceUtils.getDrawableId(activity, "btn_taptap_1_normal"));
                } else {
                    logo.setImageResource(ResourceUtils.getDrawableId(activity, "btn_wechat_1_normal"));
                }
                welcomeText = welcomeText.replace("{}", TextUtils.isEmpty(session.getSnsName()) ? session.getFpid() : session.getSnsName());
                break;
            case Mobile:
                logo.setImageResource(ResourceUtils.getDrawableId(activity, "btn_mobile_1_normal"));
                welcomeText = welcomeText.replaceAll("\\{\\}", StringUtils.maskPhoneNumber(session.getMobile()));
                break;
            default:
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Error in showLoginWelcome(): Unknown login type.");
                break;
        }
        TextView welcomeTextView = (TextView) view.findViewById(ResourceUtils.getId(activity, "dd_account_login_welcome_msg"));

        if (welcomeText != null) {
            welcomeTextView.setText(welcomeText);
            final PopupWindow welcomePopup = new PopupWindow(view);
            if (welcomePopup != null) {
                welcomePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                // 210 pixels tall.
                welcomePopup.setHeight(210);
                welcomePopup.setAnimationStyle(ResourceUtils.getStyleId(activity, "fp__account_login_welcome_popup_slide"));
                // Handler() binds to the calling thread's Looper, so this method must run on a
                // thread that has one. The popup is dismissed after 3000 ms if it is still
                // showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (welcomePopup != null && welcomePopup.isShowing()) {
                            welcomePopup.dismiss();
                        }
                    }
                }, 3000);
                // The visible frame is read now, and its top offset, below the status area,
                // positions the popup. Showing is posted to the content view so it happens after
                // that view is attached.
                final Rect rectangle = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                final View popview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                popview.post(new Runnable() {
                    @Override
                    public void run() {
                        welcomePopup.showAtLocation(popview, Gravity.TOP, 0, rectangle.top);
                    }
                });
            }
        }
    }

    public boolean isEnableShowIdCard() {
        return enableShowIdCard;
    }

    public boolean isMissCloseBtInIdCard() {
        return missCloseBtInIdCard;
    }

    public long getGuestFreeTime() {
        return guestFreeTime;
    }

    /**
     * Get the current session as a JSON string.
     *
     * @return The session JSON, or null if there is no session.
     */
    public String getUserInfo() {
        // getSession returns the singleton, so in practice the JSON string is returned.
        ObterexSession session = getSession();
        if (session != null) {
            return session.toJsonString();
        } else {
            return null;
        }
    }

    /**
     * Returns the live list, which bindSocialInfo and logout clear and refill.
     */
    public List<String> getPlatofrmIds() {
        return platofrmIds;
    }

    public String getMobilePartten(){
        return mobilePartten;
    }
    public boolean isEnableBindAccountInUserCenter() {
        return enableBindAccountInUserCenter;
    }

    public boolean isEnableSwitchAccountInUserCenter() {
        return enableSwitchAccountInUserCenter;
    }

    public boolean isEnableChangePassword() {
        return enableChangePassword;
    }

    public boolean isEnableLogoutInUserCenter() {
        return enableLogoutInUserCenter;
    }

    public boolean isEnableFanpage() {
        return enableFanpage;
    }

    public String getFanpageUrl() {
        return fanpageUrl;
    }

    public boolean isEnableSwitchToBoundAccount() {
        return enableSwitchToBoundAccount;
    }

    public boolean isEnableCheckSession() {
        return enableCheckSession;
    }

    /**
     * Null until a config with enable_check_session true and a check_session_user_list has been
     * applied.
     */
    public ArrayList<String> getCheckSessionUserList() {
        return checkSessionUserList;
    }

    @Override
    public void onPause() {
        // Saves the elapsed time of both chains and removes their pending messages; onResume
        // reposts them with the remaining delay.
        saveOnlineStatus();
        saveGuestStatus();
        AntiAddictionVerification.getInstance().saveGameData();
    }

    @Override
    public void onResume() {
        sendOnlineStatus();
        sendGuestStatus();
        AntiAddictionVerification.getInstance().sendGameData();
    }

    @Override
    public void onStart() {
        // The receiver is created and registered once; onDestroy unregisters it and clears the
        // field.
        if (netReceiver == null) {
            netReceiver = new NetBroadcastReceiver();
            netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            Context context = ContextUtils.getCurrentActivity();
            if(context != null)
                context.registerReceiver(netReceiver, netFilter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // DDSDK login result handle methods
        if (resultCode == DDLoginLib.DDPHONE_BIND_RESULT_CODE) {
            ObterexSession session = getSession();
            session.setAccountType(ObterexAccountType.Mobile);
            session.setMobile(data.getStringExtra("mobile"));
            LocalStorageUtils.writeObject("session", session);
            onBindAccountSuccess(session);
        } else {
            DDLoginLib.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void runJobsInQueue() {
        // Runs queued jobs in poll order until poll returns null.
        JobQueue.Job job;
        while (true) {
            job = jobQueue.poll();
            if (job == null) return;
            job.run();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters against the current activity, which may not be the one used in onStart.
        Context context = ContextUtils.getCurrentActivity();
        if (context!= null && netReceiver != null) {
            context.unregisterReceiver(netReceiver);
            netReceiver = null;
            netFilter = null;
        }
    }

    public void showGuestLimitedPlayWindow() {

        // The dialog is built once on the UI thread and shown again on later calls. The bind
        // button calls onForceBindSocial and schedules checkAntiAddictionStatus after
        // checkAntiAddictionDelayTime; the switch button calls onForceLogout.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(guestAlertDialog != null) {
                    if(!guestAlertDialog.isShowing()) {
                        guestAlertDialog.show();
                    }
                }else {
                    guestAlertDialog = SystemUtil.buildDialog(ContextUtils.getCurrentActivity(), "", "游客体验时间已到，请绑定社交账号继续游戏", "绑定社交", new Runnable() {
                        @Override
                        public void run() {
                            if (delegate != null) {
                                delegate.onForceBindSocial();
                                // Dropped if a check is already pending; the job clears
                                // isTimerRuning itself so a later bind choice can schedule again.
                                startNewTimerTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkAntiAddictionStatus();
                                        isTimerRuning = false;
                                    }
                                }, checkAntiAddictionDelayTime);
                            }
                            guestAlertDialog.dismiss();
                        }
                    }, "切换账号", new Runnable() {
                        @Override
                        public void run() {
                            delegate.onForceLogout();
                            guestAlertDialog.dismiss();
                        }
                    }, 14);
                    if(guestAlertDialog != null && !guestAlertDialog.isShowing()) {
                        guestAlertDialog.show();
                    }
                }
            }
        });
    }

    public void showBindIdCardWindow(IdcardClosedType closeType) {
        // Stored before the UI post, so the id-card window reads the requested close behaviour.
        isForceBindingFlag = closeType;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.getInstance().showIdCard();
            }
        });
    }

    public void showBindIdCardWindowByString(String closeTypeCode) {
        LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG,"showBindIdCardWindowByString:"+closeTypeCode);
        // "0" gives CONFIGURABLE, "1" gives OPENED, and any other string CLOSED; for example "2"
        // gives CLOSED.
        switch (closeTypeCode){
            case "0":
                isForceBindingFlag = IdcardClosedType.CONFIGURABLE;
                break;
            case "1":
                isForceBindingFlag = IdcardClosedType.OPENED;
                break;
            default:
                isForceBindingFlag = IdcardClosedType.CLOSED;
        }
        LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG,"showBindIdCardWindowByString isForceBindingFlag:"+isForceBindingFlag.name());
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.getInstance().showIdCard();
            }
        });
    }

    public int getIdCardAge(){
        // -2 when no age was ever saved, distinct from the 0 and -1 that bindSocialInfo can store.
        return LocalStorageUtils.retrieveInteger("id_card_age",-2);
    }

    public long getUserCreateTimeStamp(){
        return LocalStorageUtils.retrieveLong("user_create_ts",0);
    }

    public void confirmHandleOnlineRestriction() {
        // Stops only the minor chain; a guest chain continues.
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "confirm stop heartbeat");
        isStopHeartBeat = true;
        clearAntiAddictionMsg();
    }

    public IdcardClosedType getClosedStatus(){
        return isForceBindingFlag;
    }


    ///////////////////////////////
    /////////reality auth/////////
    //////////////////////////////
    private void guestHeartBeatTimer() {
        // Keeps a per-fpid table in local storage, keyed by the fpid, with online_time and
        // offline_time. The first request sends only the stored offline time; later ones send
        // guestIntervalTime plus it. Example: interval 5 with offline 3 sends "8".
        final ObterexSession session = getSession();
        if(session != null){
            HashMap<String, String> verify_params = new HashMap<>();
            verify_params.put("method", "visitorOnlineTime");
            verify_params.put("game_id", ContextUtils.getGameId());
            final String fpid = session.getFpid();
            verify_params.put("fpid", fpid);

            final HashMap<String,Integer>  time_map = readOrCreateTable(fpid);
            int offline_time = time_map.get("offline_time");
            verify_params.put("interval_time", String.valueOf(guestFirstSend?offline_time:guestIntervalTime+offline_time));
            if (guestRestrictionTest) {
                // Test mode adds a fixed expire_time of 5 and the current time in seconds.
                verify_params.put("expire_time", "5");
                verify_params.put("current_time", String.valueOf(System.currentTimeMillis() / 1000));
            }

            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "guest heartbeat sendRequest parameters = " + verify_params.toString());


            RequestHelper.request(verify_params, false,new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try{
                        if(data.has("online_time")) {
                            int online_time = data.getInt("online_time");
                            time_map.put("online_time",online_time);
                            LocalStorageUtils.writeObject(fpid,time_map);
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "guest current online time = " + online_time);
                        }
                        // A successful response clears the stored offline time, since the server
                        // has counted it.
                        if(offline_time != 0){
                            time_map.put("offline_time",0);
                            LocalStorageUtils.writeObject(fpid,time_map);
                        }
                        // The first response always gives a hint, with surplus_time or 0, and
                        // reports the user as playable; later ones give a hint only when
                        // surplus_time is exactly 10.
                        if (guestFirstSend) {
                            guestFirstSend = false;
                            int duration = 0;
                            if(data.has("surplus_time")) {
                                duration = data.getInt("surplus_time");
                            }

                            delegate.onMinorInfoHint(fpid, duration, 0);
                            delegate.onPlayingState(true,null,fpid);
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "sdk guest onMinorInfoHint= " + data.toString());
                        } else if(data.has("surplus_time")){
                            int duration = data.getInt("surplus_time");

                            if(duration == 10){
                                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "sdk 10min onMinorInfoHint = " + data.toString());
                                delegate.onMinorInfoHint(fpid, duration, 0);
                            }
                        }

                        if(data.has("surplus_time_from_limit")){
                            int countdown = data.getInt("surplus_time_from_limit");
                            // The period hint fires for countdowns up to 600: 300 fires, 601 does
                            // not.
                            if(countdown <= 600 && delegate!=null)
                                delegate.onPeriodLimitHint(fpid, countdown);
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "guest period_countdown time = " + countdown);
                        }
                        // As with minors, the next guest heartbeat is posted after a successful
                        // response, or after an unlisted error.
                        sendGuestAntiAddictionMsg();
                    } catch (JSONException e) {
                        if (guestFirstSend) {
                            guestFirstSend = false;
                            if (delegate != null) {
                                delegate.onPlayingState(false, ObterexError.getInstance().setErrorInfo(
                                        1208, ObterexError.FailedToParseAccountResponse),fpid);
                            }
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    int error_code = error.getIntValue();
                    switch (error_code) {
                        // 2601 stops the chain and raises guest limit or need-id-card according to
                        // mRequiredBindSocial. 2602 becomes 1307 with the session extra, is
                        // reported as a restriction and as not playable, and stops the chain.
                        case 2601:
                            guestStopHeartBeat = true;
                            if(mRequiredBindSocial) {
                                AntiAddictionHandler.sendEmptyMessage(GUEST_LIMIT_PLAY_MESSAGE);
                            }else {
                                AntiAddictionHandler.sendEmptyMessage(NEED_BIND_IDCARD_MESSAGE);
                            }
                            break;
                        case 2602:
                            ObterexError obterexError = ObterexError.getInstance();
                            obterexError.setExtra(getExtraJson());
                            obterexError.setErrorInfo(1307,error.getErrorMsg());
                            if (delegate != null) {
                                delegate.onMinorOnlineRestrictions(obterexError);
                                delegate.onPlayingState(false,obterexError,fpid);
                            }
                            guestStopHeartBeat = true;
                            break;
                        default:

                            // On any other error, the interval just sent becomes the stored
                            // offline time. If it plus the last stored online_time reaches 60,
                            // guest time is treated as used up and the chain stops. Example: sent
                            // "5" with stored online 57 gives 62, so it is limited. With online
                            // 20, 5 is saved and the next request sends 10.
                            int offline_time = Integer.valueOf(verify_params.get("interval_time"));
                            int online_time = time_map.get("online_time");
                            if(offline_time + online_time >= 60){
                                if(mRequiredBindSocial) {
                                    AntiAddictionHandler.sendEmptyMessage(GUEST_LIMIT_PLAY_MESSAGE);
                                }else {
                                    AntiAddictionHandler.sendEmptyMessage(NEED_BIND_IDCARD_MESSAGE);
                                }
                                guestStopHeartBeat = true;
                            }
                            else if (guestFirstSend) {

                                delegate.onPlayingState(false,error,fpid);

                            }

                            time_map.put("offline_time",offline_time);
                            LocalStorageUtils.writeObject(fpid,time_map);
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "guest send error, save time: " + verify_params.get("interval_time"));
                            sendGuestAntiAddictionMsg();
                            break;
                    }

                    // Every error ends first-send mode, so later responses no longer trigger the
                    // first-response callbacks.
                    if (guestFirstSend) {
                        guestFirstSend = false;
                    }

                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "guest anti-addiction time expired error:" + error.toJsonString());

                }
            });
        }

    }

    private void heartBeatTimer(){
        // With a nonzero check_way (default 0 here) and verify_idcard_status 2, it returns without
        // a request and without rescheduling, which ends the minor chain.
        int checkway = LocalStorageUtils.retrieveInteger("check_way",0);
        int status = LocalStorageUtils.retrieveInteger("verify_idcard_status",0);
        if(checkway != 0 && status == 2){
            return;
        }
        ObterexSession session = getSession();
        if(session != null){
            final String fpid = session.getFpid();
            HashMap<String, String> verify_params = new HashMap<>();
            verify_params.put("method", "onlineTime");
            verify_params.put("game_id", ContextUtils.getGameId());
            verify_params.put("fpid", fpid);
            verify_params.put("id_card", session.getIdCard());
            // Unlike the guest chain, offline time is kept on the session. The first request sends
            // just that value, later ones minorIntervalTime plus it: 5 plus a stored 2 sends "7".
            final int offline_time = session.getOfflineTime();
            if (minorRestrictionTest) {
                try {
                    verify_params.put("current_time", String.valueOf(System.currentTimeMillis() / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            verify_params.put("interval_time", String.valueOf(isFirstSend?offline_time:minorIntervalTime+offline_time));
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "heartbeat sendRequest parameters = " + verify_params.toString());

            // One error object per request; the session extra is attached when an error arrives.
            final ObterexError obterexError = ObterexError.getInstance();
            RequestHelper.request(verify_params, false,new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        String id_card =null;
                        if (data.has("id_card")) {
                            id_card = data.getString("id_card");
                        }
                        if(data.has("online_time")) {
                            int online_time = data.getInt("online_time");
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "current online time = " + online_time);
                        }
                        // The server has counted the offline time, so the session value is reset.
                        if(offline_time != 0){
                            session.setOfflineTime(0);
                        }
                        // The first response always gives a hint, with surplus_time and is_holiday
                        // defaulting to 0, and reports the user as playable; later responses give
                        // a hint only at exactly 10.
                        if (isFirstSend) {
                            isFirstSend = false;
                            int is_holiday = 0;
                            int duration = 0;
                            if(data.has("is_holiday"))
                                is_holiday = data.getInt("is_holiday");
                            if(data.has("surplus_time"))
                                duration = data.getInt("surplus_time");
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "sdk onMinorInfoHint= " + data.toString());
                            delegate.onMinorInfoHint(fpid, duration, is_holiday);
                            delegate.onPlayingState(true,null,fpid);
                        } else if(data.has("surplus_time")){
                            int duration = data.getInt("surplus_time");
                            if(duration == 10){
                                int is_holiday = 0;
                                if(data.has("is_holiday"))
                                    is_holiday = data.getInt("is_holiday");
                                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "sdk 10min onMinorInfoHint = " + data.toString());
                                delegate.onMinorInfoHint(fpid, duration, is_holiday);
                            }
                        }

                        if(data.has("surplus_time_from_limit")){
                            int countdown = data.getInt("surplus_time_from_limit");
                            if(countdown <= 600 && delegate!=null)
                                delegate.onPeriodLimitHint(fpid, countdown);
                        }
                        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "heartbeat return successful:  " + data.toString());
                        // The next heartbeat is posted after a response parsed without error, or
                        // after an unlisted error. A JSONException ends the chain.
                        sendAntiAddictionMsg();
                    } catch (JSONException e) {
                        if (isFirstSend) {
                            isFirstSend = false;
                            if (delegate != null) {
                                delegate.onPlayingState(false, ObterexError.getInstance().setErrorInfo(
                                        1208, ObterexError.FailedToParseAccountResponse),fpid);
                            }
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    int error_code = error.getIntValue();
                    obterexError.setExtra(getExtraJson());
                    switch (error_code) {
                        // 2501 becomes 1301 and stops the chain without any delegate call. 2502,
                        // 2503 and 2504 become 1302, 1303 and 1304, are reported as a restriction
                        // and as not playable, and the chain continues.
                        case 2501:
                            obterexError.setErrorInfo(1301, error.getErrorMsg());
                            isStopHeartBeat = true;
                            break;
                        case 2502:
                            obterexError.setErrorInfo(1302, error.getErrorMsg());
                            if (delegate != null) {
                                delegate.onMinorOnlineRestrictions(obterexError);
                                delegate.onPlayingState(false,obterexError,fpid);

                            }
                            sendAntiAddictionMsg();
                            break;
                        case 2503:
                            obterexError.setErrorInfo(1303, error.getErrorMsg());
                            if (delegate != null) {
                                delegate.onMinorOnlineRestrictions(obterexError);
                                delegate.onPlayingState(false,obterexError,fpid);
                            }
                            sendAntiAddictionMsg();
                            break;
                        case 2504:
                            obterexError.setErrorInfo(1304, error.getErrorMsg());
                            if (delegate != null) {
                                delegate.onMinorOnlineRestrictions(obterexError);
                                delegate.onPlayingState(false,obterexError,fpid);
                            }
                            sendAntiAddictionMsg();
                            break;
                        default:
                            if (isFirstSend && delegate != null) {
                                delegate.onPlayingState(false,error,fpid);
                            }
                            // On any unlisted error, the whole interval_time just sent is stored
                            // as offline time, so the next request reports it again. A successful
                            // response resets it to 0.
                            int offline_time = Integer.valueOf(verify_params.get("interval_time"));
                            // Saved on the session so the next request, whether first or later,
                            // includes it.
                            session.setOfflineTime(offline_time);
                            sendAntiAddictionMsg();
                            break;
                    }

                    if (isFirstSend) {
                        isFirstSend = false;
                    }

                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "anti-addiction time expired error:" + error.toJsonString());
                }
            });
        }
    }

    /**
     * Measures milliseconds since the last minor send and stores them on the session for onResume.
     * The value is capped just under one interval: with interval 5 the cap is 300000, so 400000
     * becomes 299900. A negative span is dropped, and the pending message has already been removed
     * by then.
     */
    private void saveOnlineStatus() {
        if(lastSendTime == 0 || isStopHeartBeat) {
            return;
        }
        clearAntiAddictionMsg();
        long online_time = (System.nanoTime() - lastSendTime) / 1000000;

        if (online_time < 0) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "poor system time, return!");
            return;
        }

        if(online_time > minorIntervalTime * 60 * 1000) {
            online_time = minorIntervalTime * 60 * 1000 - 100;
        }
        if(getSession() != null) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "offline stop anti-addiction msg, online_time:" + online_time);
            getSession().setOnlineInterval(online_time);
            getSession().save();
        }

    }

    /**
     * Reposts the minor message after the interval minus the saved elapsed time: 300000 − 120000 =
     * 180000 ms. Test mode uses the 300000 ms default as the base.
     */
    private void sendOnlineStatus() {

        if(lastSendTime == 0 || isStopHeartBeat) {
            return;
        }
        long online_interval = 0;
        if(getSession()!=null) {
            online_interval = getSession().getOnlineInterval();
        }
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "online send anti-addiction msg delay：" + minorRestrictionTest);
        if(AntiAddictionHandler != null) {
            if (minorRestrictionTest) {
                AntiAddictionHandler.sendEmptyMessageDelayed(MINOR_HEART_BEAT_MESSAGE, ANTIADDICTION_HEART_BEAT_DEFAULT - online_interval);
            } else {
                AntiAddictionHandler.sendEmptyMessageDelayed(MINOR_HEART_BEAT_MESSAGE, minorIntervalTime * 60 * 1000 - online_interval);
            }
        }

    }

    //游客在线状态
    private void saveGuestStatus() {
        // Writes the same session onlineInterval as saveOnlineStatus, and onPause calls it after
        // that method. Guest elapsed time is capped at guestIntervalTime the same way.
        if(guestLastSendTime == 0 || guestStopHeartBeat) {
            return;
        }
        clearGuestAntiAddictionMsg();
        long online_time = (System.nanoTime() - guestLastSendTime) / 1000000;

        if (online_time < 0) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "poor system time, return!");
            return;
        }

        if(online_time > guestIntervalTime * 60 * 1000) {
            online_time = guestIntervalTime * 60 * 1000 - 100;
        }
        if(getSession() != null) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "guest offline stop anti-addiction msg, online_time:" + online_time);
            getSession().setOnlineInterval(online_time);
            getSession().save();
        }

    }

    /**
     * Reposts the guest message with the remaining delay taken from the shared session
     * onlineInterval.
     */
    private void sendGuestStatus() {

        if(guestLastSendTime == 0 || guestStopHeartBeat) {
            return;
        }
        long online_interval = 0;
        if(getSession()!=null) {
            online_interval = getSession().getOnlineInterval();
        }
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "guest online send anti-addiction msg delay!");
        if(AntiAddictionHandler != null) {
            if (guestRestrictionTest) {
                AntiAddictionHandler.sendEmptyMessageDelayed(GUEST_HEART_BEAT_MESSAGE, ANTIADDICTION_HEART_BEAT_DEFAULT - online_interval);
            } else {
                AntiAddictionHandler.sendEmptyMessageDelayed(GUEST_HEART_BEAT_MESSAGE, guestIntervalTime * 60 * 1000 - online_interval);
            }
        }

    }


    /**
     * Sets minorIntervalTime to the whole minutes elapsed since the last send, so 150000 ms gives
     * 2, then sends a heartbeat at once.
     */
    private void sendOnlineStatusInstantly() {
        if(lastSendTime == 0 || isStopHeartBeat) {
            return;
        }

        long online_time = (System.nanoTime() - lastSendTime) / 1000000;
        if (online_time < 0) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "poor system time!");
            return;
        }

        try {
            minorIntervalTime = (int) online_time / 1000 / 60;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(AntiAddictionHandler!=null)
        AntiAddictionHandler.sendEmptyMessage(MINOR_HEART_BEAT_MESSAGE);
    }

    /**
     * Posts the next minor heartbeat after one interval, unless the chain was stopped.
     */
    private void sendAntiAddictionMsg() {
        if(AntiAddictionHandler == null||isStopHeartBeat) {
            return;
        }
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "send anti-addiction msg delay!");
        if (minorRestrictionTest) {
            AntiAddictionHandler.sendEmptyMessageDelayed(MINOR_HEART_BEAT_MESSAGE, ANTIADDICTION_HEART_BEAT_DEFAULT);
        } else {
            AntiAddictionHandler.sendEmptyMessageDelayed(MINOR_HEART_BEAT_MESSAGE, minorIntervalTime * 60 * 1000);
        }
    }

    /**
     * Removes any queued minor heartbeat; the stop flag is left to the caller.
     */
    private void clearAntiAddictionMsg() {

        if (AntiAddictionHandler != null && AntiAddictionHandler.hasMessages(MINOR_HEART_BEAT_MESSAGE)) {
            AntiAddictionHandler.removeMessages(MINOR_HEART_BEAT_MESSAGE);
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "anti-addiction remove msg!");
        }
    }

    /**
     * Posts the next guest heartbeat after one interval, unless the guest chain was stopped.
     */
    private void sendGuestAntiAddictionMsg() {
        if(AntiAddictionHandler == null||guestStopHeartBeat) {
            return;
        }
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "send guest anti-addiction msg delay!");
        if (guestRestrictionTest) {
            AntiAddictionHandler.sendEmptyMessageDelayed(GUEST_HEART_BEAT_MESSAGE, ANTIADDICTION_HEART_BEAT_DEFAULT);
        } else {
            AntiAddictionHandler.sendEmptyMessageDelayed(GUEST_HEART_BEAT_MESSAGE, guestIntervalTime * 60 * 1000);
        }
    }

    private void clearGuestAntiAddictionMsg() {

        if (AntiAddictionHandler != null && AntiAddictionHandler.hasMessages(GUEST_HEART_BEAT_MESSAGE)) {
            AntiAddictionHandler.removeMessages(GUEST_HEART_BEAT_MESSAGE);
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "guest anti-addiction remove msg!");
        }
    }

    /**
     * Besides removing the queued message, it sets the stop flag and zeroes the time. Pause and
     * resume then skip the guest chain, and a response still in flight cannot reschedule it.
     */
    private void clearGuestStatus() {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "guest clear  msg!");
        clearGuestAntiAddictionMsg();
        guestStopHeartBeat = true;
        guestLastSendTime = 0;
    }
    /**
     * The network counts as lost only when both the mobile and wifi infos exist and are
     * disconnected. Any other case, including a null info, counts as connected and retries a
     * failed account-info fetch once.
     */
    class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mobNetInfo != null && !mobNetInfo.isConnected() && wifiNetInfo != null && !wifiNetInfo.isConnected()) {
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "network is not connected!");
            } else {
                if(isRequestFailed) {
                    bindSocialInfo();
                    isRequestFailed = false;
                }
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "network is connected!");
            }
        }

    }

    /**
     * Returns "" without a session, otherwise JSON holding the fpid and account type, attached to
     * heartbeat errors.
     */
    private String getExtraJson() {
        String extra = "";
        if(getSession() != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("fpid", getSession().getFpid());
                jsonObject.put("account_type", getSession().getAccountType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extra = jsonObject.toString();
        }
        return extra;
    }

    /**
     * An unchecked cast of whatever is stored under the fpid key. A new table starts with both
     * counts at 0 and is saved only when a response writes it.
     */
    private HashMap<String,Integer> readOrCreateTable(String fpid){

        HashMap<String,Integer> time_map = (HashMap<String,Integer>) LocalStorageUtils.readObject(fpid);
        if(time_map == null){
            time_map = new HashMap<>();
            time_map.put("online_time",0);
            time_map.put("offline_time",0);
        }
        return time_map;
    }

    public String getIdcardHint(){
        return mIdcardHint;
    }
    public interface Delegate {
        /**
         * Triggered while session has opened or failed.
         *
         * @param isLoggedIn True while session has opened, otherwise false.
         */
        void onOpenSession(boolean isLoggedIn);

        /**
         * Triggered while user has logged in successfully.
         *
         * @param obterexSession An instance of ObterexSession of current user.
         */
        void onLoginSuccess(ObterexSession obterexSession);

        /**
         * Triggered while user has failed to log in.
         *
         * @param obterexError Error with information.
         */
        void onLoginError(ObterexError obterexError);

        /**
         * Triggered while user has bound a new account.
         *
         * @param obterexSession An instance of ObterexSession of current user.
         */
        void onBindAccountSuccess(ObterexSession obterexSession);

        /**
         * Triggered while a bind action has failed.
         *
         * @param obterexError Error with information.
         */
        void onBindAccountError(ObterexError obterexError);

        void onBindIdCardSuccessed();

        /**
         * Called by the forwarder that setDelegate installs on AntiAddictionVerification.
         */
        void onAntiAddictioncCallable(boolean isPlayable, AntiAddictionVerificationBean antiAddictionVerificationBean);
        /**
         * Triggered while user has unbound current account.
         *
         * @param obterexSession An instance of current user's locally stored ObterexSession.
         */
        void onUnbindAccountSuccess(ObterexSession obterexSession);

        /**
         * Triggered while a unbind action has failed.
         *
         * @param obterexError Error with information.
         */
        void onUnbindAccountError(ObterexError obterexError);

        /**
         * Triggered while a reset password request is pending.
         *
         * @param fpid Obterex user id.
         */
        void onResetPasswordPending(String fpid);

        /**
         * Triggered while a reset password action has failed.
         *
         * @param obterexError Error with information.
         */
        void onResetPasswordError(ObterexError obterexError);

        /**
         * Triggered while user has logged out.
         */
        void onLogout();

        /**
         * Triggered while user clicked on close button in user center.
         */
        void onCloseUserCenter();

        /**
         * Triggered while user's login status has changed.
         *
         * @param isLoggedIn True if user is logged in, otherwise false.
         * @param fpid       Obterex user id.
         */
        void onLoginState(boolean isLoggedIn, String fpid);

        /**
         * Delivered through GUEST_LIMIT_PLAY_MESSAGE, and only while no platform ids are bound.
         */
        void onGuestLimitedPlay(String fpid, ObterexAccountType account_type);

        /**
         * Raised by NEED_BIND_IDCARD_MESSAGE and directly by checkAntiAddictionStatus.
         */
        void onNeedBindIdCard(String fpid, ObterexAccountType account_type);

        /**
         * Fired by the first heartbeat response and whenever surplus_time is exactly 10. Guest
         * calls always pass 0 for is_holiday.
         */
        void onMinorInfoHint(String fpid, int duration, int is_holiday);

        /**
         * Raised for minor errors 2502 to 2504 and guest error 2602.
         */
        void onMinorOnlineRestrictions(ObterexError error);


        /**
         * Fired when surplus_time_from_limit is 600 or less.
         */
        void onPeriodLimitHint(String fpid, int countdown);
        /**
         * canPlay is true with a null error for ages outside the minor range or on a first
         * heartbeat success. It is false with an error on parse failures, restrictions and
         * first-request failures.
         */
        void onPlayingState(boolean canPlay, ObterexError error, String fpid);

        /**
         * result is true after any successful fetch, even one whose parsing failed; on failure it
         * is false and msg holds the error JSON.
         */
        void onBindSocialInfo(boolean result, List<String> platformIds, String msg);

        /**
         * Fired by the bind button of the guest limit dialog.
         */
        void onForceBindSocial();

        /**
         * Fired by the switch button of the guest limit dialog.
         */
        void onForceLogout();

        void OnAccountRealNameAuthError(ObterexError mError);

        /**
         * isbind is true only when a try-bind keeps the same fpid; tryLogin always passes false.
         */
        void onBindOrLoginSuccess(boolean isbind,ObterexSession session);

        /**
         * Receives both social login failures and failed fallback logins from tryBindElseLogin.
         */
        void onBindOrLoginError(ObterexError error);
    }

    /**
     * Interface definition for a callback to be invoked
     * when getting available account types from server.
     */
    public interface OnGetAccountTypesListener {
        /**
         * Triggered while account types are retrieved successfully.
         *
         * @param types List of available account types.
         */
        void onSuccess(Set<ObterexAccountType> types);

        /**
         * Triggered while failed to retrieve available account types.
         *
         * @param error Error with information.
         */
        void onError(ObterexError error);
    }

    /**
     * Passed to session.authenticate by tryBindElseLogin and tryLogin. In tryBindElseLogin,
     * tryBindError starts the fallback login.
     */
    protected interface tryBind{
        void tryBindSuccess(ObterexSession session);
        void tryBindError(ObterexError error);
    }
}
