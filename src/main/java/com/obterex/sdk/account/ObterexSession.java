/*
 * Keeps one process-wide login session for the SDK and moves it between three states: Closed,
 * Opened and Active. A static initializer restores the last saved session from local storage and
 * marks it cached and Closed. open() then decides, from the expiry time and an optional server
 * check_session call, whether that cached session becomes Active. authenticate() fills the session
 * from either a phone-login library or a server request, and reports login, bind or try-bind
 * results back to ObterexAccount. save() persists only Active sessions, while clear(), close(),
 * deactive() and logout() wipe the fields and the stored copy.
 */
package com.obterex.sdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.ddphoneloginlib.DDLoginLib;
import com.wellaza.sdk.ddphoneloginlib.UserSession;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObteRex session.
 *
 */
public class ObterexSession implements Serializable {

    /**
     * Tag used for the Android log calls throughout this class.
     */
    private static final String LOG_TAG = ObterexSession.class.getSimpleName();

    /**
     * Process-wide session. Callbacks write through this reference and through
     * ObterexSession.this, which are the same object whenever the session came from getInstance().
     */
    private static ObterexSession instance;

    /**
     * The session is stored with Java serialization, so changing this id makes previously written
     * sessions fail to deserialize into this class.
     */
    private static final long serialVersionUID = 7421096634182621219L;

    /**
     * Storage key for the serialized session, shared by the static initializer, save() and
     * clear().
     */
    private static final String KEY_SESSION = "session";

    static {
        // A restored session is always marked cached and forced to Closed, so it only counts as
        // active after open() has checked it again.
        instance = (ObterexSession) LocalStorageUtils.readObject(KEY_SESSION);
        if (instance == null) {
            // Nothing stored, such as on first run or after clear(), so a fresh Closed session
            // with all fields empty is used.
            instance = new ObterexSession();
        } else {
            instance.isFromCache = true;
            instance.state = State.Closed;
        }
    }

    /**
     * User id. Server answers and the check-session list are compared against it to decide whether
     * a cached or bound session still belongs to the same user.
     */
    private String fpid;

    /**
     * Sent as session_key in the check_session request made by open().
     */
    private String sessionKey;
    /**
     * isFromCache true：from chache data. or current login result
     */
    private boolean isFromCache = false;
    /**
     * Absolute expiry in epoch seconds. open() multiplies it by 1000 to compare it with the clock,
     * and zero or less means no usable expiry.
     */
    private long expireOn;
    private String email;
    private String mobile;
    private boolean isIdCardVerify = false;
    private String idCard;
    private String snsPlatform;
    private String snsId;
    private String snsName;
    private String snsAccessToken;
    /**
     * Chooses the branches for social logout, the social login check, snsId building and the
     * tracing mode. clear() sets it back to null.
     */
    private ObterexAccountType accountType;
    /**
     * Not touched by clear(), so every caller of clear() sets the state it needs itself.
     */
    private State state;
    /**
     * isNew true：user is new
     */
    private boolean isNew = false;
    /**
     * Stamped once, on the first save() of an active session. clear() does not reset it.
     */
    private long firstLoginMillis;

    /**
     * Returned by getOfflineTime() and exported as offline_time. clear() sets it to zero.
     */
    private int offline_time;
    /**
     * Returned by getOnlineInterval(). clear() sets it to zero.
     */
    private long online_interval;
    private String pic;
    /**
     * Creation timestamp taken from the last login response and exported as created_ts.
     */
    private long createTs;
    /**
     * Remaining session lifetime in seconds at the moment of login, exported as session_expire_in.
     */
    private long expirein;

    /**
     * Used both as the response field name and as the storage key for the JSON record of fpid and
     * creation time.
     */
    private static final String KEY_UID_CREATE_TS = "created_ts";
    /**
     * Response field that marks a user as new and triggers ObterexSdk.logNewUser.
     */
    private static final String KEY_IS_NEW_USER = "is_new";

    /**
     * Private, so the only instances come from the static initializer, either freshly built or
     * read back from storage.
     */
    private ObterexSession() {
        state = State.Closed;
    }
    /**
     * Returns the shared session, which is never null after class initialization.
     */
    public static ObterexSession getInstance() {
        return instance;
    }
    /**
     * Inactive sessions are never written, so a later restart restores the last active state
     * rather than a half-built one.
     */
    public void save() {
        if (isActive()) {
            // Zero means not yet stamped, so only the first save of the object records the time.
            if (firstLoginMillis == 0) firstLoginMillis = System.currentTimeMillis();
            LocalStorageUtils.writeObject(KEY_SESSION, this);
        }
    }
    /**
     * Removes the stored copy and empties the identity fields. state, pic, createTs, expirein and
     * firstLoginMillis are left as they are.
     */
    protected void clear() {
        LocalStorageUtils.wipe(KEY_SESSION);
        fpid = null;
        sessionKey = null;
        expireOn = 0;
        email = null;
        accountType = null;
        snsPlatform = null;
        snsId = null;
        snsName = null;
        snsAccessToken = null;
        isFromCache = false;
        isNew = false;
        isIdCardVerify = false;
        mobile = null;
        idCard = null;
        offline_time = 0;
        online_interval = 0;
    }
    /**
     * Because clear() also resets isFromCache, the next open() takes the not-cached branch and
     * reports an inactive session.
     */
    public void close() {
        state = State.Closed;
        clear();
    }
    /**
     * Deactivates and empties the session, drops the stored id-card prompt flag, then tells
     * ObterexAccount about the logout.
     */
    public void logout() {
        deactive();
        LocalStorageUtils.wipe("is_verify_id_card");
        ObterexAccount.getInstance().onLogout();
    }
    /**
     * Leaves the session Opened rather than Closed, so authenticate() can run again without
     * another open().
     */
    public void deactive() {
        // This check has to come before clear(), because clear() sets accountType to null. A null
        // type, as after an earlier clear, skips the social logout.
        if (accountType != null && accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
            Bundle bundle = new Bundle();
            bundle.putString("social_type", accountType.getSocialType());
            ObterexSdk.callApi("Social.logout", new Class<?>[] {Bundle.class}, bundle);
        }
        // Sets the state before clearing. clear() itself never changes state.
        state = State.Opened;
        clear();
    }
    /**
     * Reports the outcome through ObterexAccount.onOpenSession: true when the session ends Active,
     * false otherwise. Most branches report at once, and the server-check branch reports from its
     * listener.
     */
    public void open() {
        // Already Opened or Active: no check is repeated and the current active flag is reported
        // as it is.
        if (isOpened()) {
            ObterexAccount.getInstance().onOpenSession(isActive());
        } else {
            // A session that was not restored from storage, or lacks an id, key or expiry, can
            // only become Opened. A fresh install always lands here.
            if (!isFromCache || fpid == null || sessionKey == null || expireOn <= 0) {
                state = State.Opened;
                ObterexAccount.getInstance().onOpenSession(false);
            } else {
                Calendar calendar = Calendar.getInstance();
                // Converts expiry seconds to milliseconds. For example, expireOn 100 becomes
                // 100000 ms.
                calendar.setTimeInMillis(expireOn * 1000);
                // Strictly later than now is required, so an expiry equal to the current instant
                // counts as expired.
                if (calendar.after(Calendar.getInstance())) {
                    // verify the cached session with the server when enabled
                    if (ObterexAccount.getInstance().isEnableCheckSession()) {
                        // A non-empty list limits server checks to the listed fpids. An fpid that
                        // is not listed is made Active straight away. A null or empty list means
                        // every cached session is checked.
                        ArrayList<String> list = ObterexAccount.getInstance().getCheckSessionUserList();
                        if (list != null && list.size() > 0) {
                            boolean isInlist = false;
                            for (String id : list) {
                                if (id.equals(fpid)) {
                                    isInlist = true;
                                    break;
                                }
                            }

                            if (!isInlist) {
                                state = State.Active;
                                ObterexAccount.getInstance().onOpenSession(true);
                                return;
                            }
                        }

                        // Asks the server to confirm the stored session key. The outcome arrives
                        // through the listener below.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("method", "check_session");
                        params.put("session_key", sessionKey);
                        RequestHelper.request(params, true, new RequestHelper.OnRequestListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    // A response without fpid, or with another user's fpid, drops
                                    // the cached session entirely and reports it as inactive.
                                    if (!response.has("fpid") || !fpid.equals(response.getString("fpid"))) {
                                        state = State.Opened;
                                        ObterexSession.this.clear();
                                        ObterexAccount.getInstance().onOpenSession(false);
                                    } else {
                                        // Refreshes the expiry from the server's remaining
                                        // lifetime in seconds. At now = 1000 s with expire_in
                                        // 3600, expireOn becomes 4600.
                                        expireOn = System.currentTimeMillis() / 1000  + response.getLong("expire_in");
                                        // Social accounts also need the social module to report
                                        // its user as logged in before the session becomes Active.
                                        if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("social_type", accountType.getSocialType());
                                            // The answer comes back as a Boolean object from the
                                            // reflective callApi and is unboxed by the check
                                            // below.
                                            Boolean isLoggedIn = (Boolean) ObterexSdk.callApi("Social.isUserLoggedIn", new Class<?>[] {Bundle.class}, bundle);
                                            if (isLoggedIn) {
                                                state = State.Active;
                                                // Saved only after the state is set to Active,
                                                // because save() skips inactive sessions.
                                                save();
                                                ObterexAccount.getInstance().onOpenSession(true);
                                                // The id-card prompt flag is raised for an
                                                // unverified user whose type is not Express, or who
                                                // is Express with a mobile number. An Express user
                                                // without a mobile number is skipped.
                                                if (!isIdCardVerify && (!accountType.equals(ObterexAccountType.Express) ||(accountType.equals(ObterexAccountType.Express) && !TextUtils.isEmpty(mobile)))) {
                                                    boolean is_verify_id_card = LocalStorageUtils.retrieveBoolean("is_verify_id_card", false);
                                                    if (!is_verify_id_card) {
                                                        // The flag is only ever set to true here. It goes
                                                        // back to false only when logout() wipes it.
                                                        LocalStorageUtils.save("is_verify_id_card", true);
                                                    }
                                                }
                                            } else { // sns session expired
                                                // The cached fields are kept, but the session is
                                                // only Opened. A later open() sees it as opened and
                                                // reports it inactive.
                                                state = State.Opened;
                                                Log.e(LOG_TAG, "Social session expired");
                                                ObterexAccount.getInstance().onOpenSession(false);
                                            }
                                        } else {
                                            state = State.Active;
                                            save();
                                            ObterexAccount.getInstance().onOpenSession(true);
                                            if (!isIdCardVerify && (!accountType.equals(ObterexAccountType.Express) ||(accountType.equals(ObterexAccountType.Express) && !TextUtils.isEmpty(mobile)))) {
                                                boolean is_verify_id_card = LocalStorageUtils.retrieveBoolean("is_verify_id_card", false);
                                                if (!is_verify_id_card) {
                                                    LocalStorageUtils.save("is_verify_id_card", true);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A missing expire_in or another parse failure is treated like
                                    // an fpid mismatch: the cached session is cleared and reported
                                    // as inactive.
                                    e.printStackTrace();
                                    state = State.Opened;
                                    ObterexSession.this.clear();
                                    ObterexAccount.getInstance().onOpenSession(false);
                                }
                            }

                            @Override
                            public void onError(ObterexError error) {
                                // A request failure keeps the cached fields but leaves the session
                                // Opened. A second open() will not retry the check, because the
                                // session now counts as opened.
                                state = State.Opened;
                                ObterexAccount.getInstance().onOpenSession(false);
                            }
                        });
                    } else {
                        // With the server check disabled, an unexpired cached session is trusted
                        // until its expiry without any request.
                        state = State.Active;
                        ObterexAccount.getInstance().onOpenSession(true);
                        if (!isIdCardVerify && (!accountType.equals(ObterexAccountType.Express) ||(accountType.equals(ObterexAccountType.Express) && !TextUtils.isEmpty(mobile)))) {
                            boolean is_verify_id_card = LocalStorageUtils.retrieveBoolean("is_verify_id_card", false);
                            if (!is_verify_id_card) {
                                LocalStorageUtils.save("is_verify_id_card", true);
                            }
                        }
                    }
                } else {
                    // The cache has expired. Its data stays in memory, but the session can only be
                    // Opened until a new authenticate().
                    state = State.Opened;
                    ObterexAccount.getInstance().onOpenSession(false);
                }
            }
        }
    }
    /**
     * Needs an opened session, otherwise it only logs an error and calls nothing back. When the
     * session was Active, a success is treated as binding another account to the current user
     * instead of a new login.
     */
    public void authenticate(final ObterexAccountType accountType, Map<String, String> params) {
        if (!isOpened()) {
            Log.e(LOG_TAG, "In authenticate(): session not opened.");
        }
        else {
            // update user session
            final boolean wasActive = isActive();
            final String oldFpid = this.fpid;
            // Mobile accounts go through the phone-login library. Every other type goes through a
            // server request.
            if(accountType==ObterexAccountType.Mobile){
                String phone = params.get("phone");
                String code = params.get("code");
                boolean isLogin = true;
                // Without an isLogin param the call is a login. With one, only the value "1" means
                // login and anything else means bind.
                if(params.containsKey("isLogin")){
                    isLogin = params.get("isLogin").equals("1");
                }
                final boolean finalIsLogin=isLogin;
                Activity activity = ContextUtils.getCurrentActivity();
                // A login sends an empty fpid. A bind sends the current user's fpid so the phone
                // is attached to that user.
                String fpid = isLogin?"": ObterexSession.getInstance().getFpid();
                DDLoginLib.DDPhoneLoginCallback callback = new DDLoginLib.DDPhoneLoginCallback() {
                    @Override
                    public void onSuccess(UserSession session) {
                        try {
                            // The phone belongs to a different user than the active one, so a bind
                            // error is reported and the session is left unchanged.
                            if (wasActive && !oldFpid.equals(session.getFpid())) {
                                ObterexError error = ObterexError.getInstance();
                                switch (accountType) {
                                    case WeChat:
                                        error.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse);
                                        break;
                                    default:
                                        error.setErrorInfo(1206, ObterexError.AccountBoundToOther);
                                }
                                error.setExtra(null);
                                ObterexAccount.getInstance().onBindAccountError(error);
                            } else {
                                // reset the user data but keep the stored session and session key
                                ObterexSession.this.fpid = null;
                                ObterexSession.this.expireOn = 0;
                                ObterexSession.this.email = null;
                                ObterexSession.this.snsPlatform = null;
                                ObterexSession.this.snsId = null;
                                ObterexSession.this.snsName = null;
                                ObterexSession.this.snsAccessToken = null;
                                ObterexSession.this.isFromCache = false;
                                ObterexSession.this.isNew = false;
                                ObterexSession.this.isIdCardVerify = false;
                                ObterexSession.this.mobile = null;
                                ObterexSession.this.idCard = null;
                                ObterexSession.this.offline_time = 0;
                                ObterexSession.this.online_interval = 0;
                                instance.accountType = accountType;
                                String socialtype = null;
                                instance.fpid = session.getFpid();
                                // The previous key is kept when the library returns an empty one.
                                if (!TextUtils.isEmpty(session.getSessionKey())) {
                                    instance.sessionKey = session.getSessionKey();
                                }
                                // The library value is divided by 1000 to give absolute expiry
                                // seconds, and the remaining lifetime is derived from it. A value
                                // of 5000000 gives expireOn 5000, and at now = 4000 s expirein is
                                // 1000.
                                instance.expireOn = session.getExpireIn() / 1000;
                                instance.expirein = instance.expireOn - System.currentTimeMillis() / 1000;
                                instance.mobile=session.getMobile();
                                instance.state = State.Active;
                                instance.isIdCardVerify = session.isIdCard();
                                // The creation time is converted from seconds to milliseconds
                                // before it is stored under user_create_ts.
                                final long user_create_ts = session.getFpidCreateTs() * 1000;
                                instance.createTs = user_create_ts;
                                LocalStorageUtils.save("user_create_ts", user_create_ts);
                                if (session.isNewUser()) {
                                    instance.isNew = true;
                                }
                                // Persisted once the state is Active, so save() actually writes
                                // it.
                                save();
                                // Only a positive creation time updates the current user and
                                // stores the fpid and creation-time JSON record. socialtype is
                                // always null on this path.
                                if( session.getFpidCreateTs() > 0){
                                    // update current user data
                                    ContextUtils.getCurrentUser().update(socialtype, snsId, email, String.valueOf(user_create_ts));
                                    JSONObject userCreate = new JSONObject();
                                    userCreate.put("fpid", instance.fpid);
                                    userCreate.put(KEY_UID_CREATE_TS, user_create_ts);
                                    Log.e(LOG_TAG, "created_ts:"+userCreate.toString());
                                    LocalStorageUtils.save(KEY_UID_CREATE_TS, userCreate.toString());
                                }
                                if (session.isNewUser()) {
                                    ObterexSdk.logNewUser(session.getFpid());
                                }
                                // Whether the session was active before the call decides between
                                // the login callback and the bind callback. Only a login can raise
                                // the id-card prompt flag.
                                if (!wasActive) {
                                    if (!isIdCardVerify && (!accountType.equals(ObterexAccountType.Express) ||(accountType.equals(ObterexAccountType.Express) && !TextUtils.isEmpty(mobile)))) {
                                            LocalStorageUtils.save("is_verify_id_card", true);
                                    }
                                    ObterexAccount.getInstance().onLoginSuccess(instance);
                                } else {
                                    ObterexAccount.getInstance().onBindAccountSuccess(instance);
                                }
                                // Only a login is traced, as mode 1 together with the new-user
                                // flag. A phone bind is not traced.
                                if (finalIsLogin){
                                    Map<String, String> properties = new HashMap<>();
                                    properties.put("mode", "1");
                                    properties.put("is_new_user", String.valueOf(instance.isNew));
                                    BiTraceManager.getInstance().traceEvent(properties,
                                            "login_success");
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when building the creation-time JSON fails. Login or bind
                            // error code 1208 is then reported.
                            e.printStackTrace();
                            ObterexError error = ObterexError.getInstance();
                            error.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse);
                            if (!wasActive) {
                                ObterexAccount.getInstance().onLoginError(error);
                            }
                            else {
                                ObterexAccount.getInstance().onBindAccountError(error);
                            }
                        }
                    }
                    @Override
                    public void onFail(int code, String msg) {
                        // Passes the library's own code and message on, and always traces
                        // login_fail in mode 1, even for a bind.
                        ObterexError error = ObterexError.getInstance().setErrorInfo(code, msg);
                        if (!wasActive) {
                            ObterexAccount.getInstance().onLoginError(error);
                        }
                        else {
                            ObterexAccount.getInstance().onBindAccountError(error);
                        }
                        Map<String, String> properties = new HashMap<>();
                        properties.put("mode", "1");
                        properties.put("error_code", String.valueOf(code));
                        BiTraceManager.getInstance().traceEvent(properties,
                                "login_fail");
                    }

                    @Override
                    public void onCancel() {
                        ObterexError error = ObterexError.getInstance();
                        error.setErrorInfo(-1, ObterexError.LoginCannel);
                        if (!wasActive) {
                            ObterexAccount.getInstance().onLoginError(error);
                        }
                        else {
                            ObterexAccount.getInstance().onBindAccountError(error);
                        }
                    }

                };
                // A "password" param (MobileLoginWindow, SetMobilePasswordWindow) is a password login.
                if (params.containsKey("password")) {
                    DDLoginLib.DDLoginApi(phone, params.get("password"), callback, false);
                } else {
                    DDLoginLib.DDLoginApi(activity, phone, code, fpid, callback, false);
                }
            }else {
                // Server login for every non-Mobile type. params are sent as the request and
                // reused below for the social fields.
                RequestHelper.request(params, new RequestHelper.OnRequestListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // While the session is active, a response for a different fpid is a
                            // bind conflict. A response without fpid does not count as a conflict.
                            if (wasActive && response.has("fpid") && !oldFpid.equals(response.getString("fpid"))) {
                                // The social module is logged out so the other user's social
                                // account does not stay signed in after the failed bind.
                                if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("social_type", accountType.getSocialType());
                                    ObterexSdk.callApi("Social.logout", new Class<?>[]{Bundle.class}, bundle);
                                }
                                ObterexError error = ObterexError.getInstance();
                                String extra = null;
                                // When the params carry platform_id, it becomes the error extra,
                                // so the caller knows which platform account was already bound.
                                if (params.containsKey("platform_id")) {
                                    extra = params.get("platform_id");
                                }
                                // Only WeChat, QQ and TapTap have their own error code and
                                // message. Every other type gets code 9999.
                                switch (accountType) {
                                    case WeChat:
                                        error.setErrorInfo(2005, ObterexError.WechatAccountBoundToOther);
                                        break;
                                    case QQ:
                                        error.setErrorInfo(2610, ObterexError.QQAccountBoundToOther);
                                        break;
                                    case TapTap:
                                        error.setErrorInfo(2613, ObterexError.TapTapAccountBoundToOther);
                                        break;
                                    default:
                                        error.setErrorInfo(9999, ObterexError.ErrorNone);
                                }
                                error.setExtra(extra);
                                ObterexAccount.getInstance().onBindAccountError(error);
                            } else {
                                // The session is rebuilt from scratch. clear() leaves state alone,
                                // and Active is set further down.
                                clear();
                                instance.accountType = accountType;
                                String socialtype = null;
                                if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                                    snsPlatform = accountType.name();
                                    // The social id is the platform_id, with ":" and the union_id
                                    // appended for WeChat. platform_id "abc" with union_id "u1"
                                    // gives "abc:u1".
                                    StringBuffer id=new StringBuffer(params.get("platform_id"));
                                    if(accountType.equals(ObterexAccountType.WeChat)){
                                        id.append(":").append(params.get("union_id"));
                                    }
                                    snsId = id.toString();
                                    snsName = params.get("platform_name");
                                    snsAccessToken = params.get("access_token");
                                    email = params.get("platform_email");
                                    pic = params.get("pic");
                                    socialtype = params.get("social_type");
                                } else if (accountType.getGroup().equals(ObterexAccountType.Group.Email)) {
                                    email = params.get("email");
                                    socialtype = "email";
                                } else if (accountType.getGroup().equals(ObterexAccountType.Group.Express)) {
                                    // An Express login whose response carries a non-null email is
                                    // stored as an Email account instead.
                                    if (response.has("email") && !response.isNull("email")) {
                                        instance.accountType = ObterexAccountType.Email;
                                        email = response.getString("email");
                                        socialtype = "email";
                                    }
                                }
                                // getString and getLong throw JSONException when fpid,
                                // session_key, session_expire_in or created_ts is missing. That
                                // exception reaches the catch below and is reported as a parse
                                // failure.
                                instance.fpid = response.getString("fpid");
                                instance.sessionKey = response.getString("session_key");
                                // Absolute expiry is the current time in seconds plus the server's
                                // remaining lifetime. At now = 1000 s with 7200, expireOn becomes
                                // 8200.
                                instance.expireOn = System.currentTimeMillis() / 1000 + response.getLong("session_expire_in");
                                instance.state = State.Active;
                                instance.expirein = response.getLong("session_expire_in");
                                instance.createTs = response.getLong(KEY_UID_CREATE_TS);
                                LocalStorageUtils.save("user_create_ts", instance.createTs);
                                // Every platform id containing "mobile:" sets the mobile number
                                // with that prefix removed, so "mobile:123" gives "123". When
                                // several match, the last one read wins.
                                if (response.has("platform_ids")) {
                                    JSONObject socialids = response.getJSONObject("platform_ids");
                                    Iterator<String> keys = socialids.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        String value = socialids.getString(key);
                                        if(value.contains("mobile:")){
                                            instance.mobile=value.replace("mobile:","");
                                        }
                                    }
                                }
                                if (response.has("verify_idcard_status")) {
                                    // The status is handed to ObterexSdk only when the response
                                    // includes it.
                                    ObterexSdk.saveVerifyIdCardStatus(response.getInt("verify_idcard_status"));
                                }
                                if (response.has("is_verify_id_card")) {
                                    instance.isIdCardVerify = response.getBoolean("is_verify_id_card");
                                }
                                // Saved before the user update and the callbacks, so the stored
                                // copy already holds the new identity when listeners run.
                                save();
                                // A creation time of "0" or a missing one skips the user update
                                // and the stored creation record.
                                if (response.has(KEY_UID_CREATE_TS) && !("0".equals(response.getString(KEY_UID_CREATE_TS)))) {
                                    // update current user data
                                    ContextUtils.getCurrentUser().update(socialtype, snsId, email, response.getString(KEY_UID_CREATE_TS));
                                    JSONObject userCreate = new JSONObject();
                                    userCreate.put("fpid", instance.fpid);
                                    // The creation time is parsed as base-10 seconds and converted
                                    // to milliseconds. "1500" becomes 1500000.
                                    final long user_create_ts = Long.parseLong(response.getString(KEY_UID_CREATE_TS), 10)*1000;
                                    LocalStorageUtils.save("user_create_ts", user_create_ts);
                                    userCreate.put(KEY_UID_CREATE_TS, user_create_ts);
                                    Log.e(LOG_TAG, "created_ts:"+userCreate.toString());
                                    LocalStorageUtils.save(KEY_UID_CREATE_TS, userCreate.toString());
                                }
                                // isNew is true only when the response says so, and only then is
                                // the new user logged.
                                if (response.has(KEY_IS_NEW_USER) && response.getBoolean(KEY_IS_NEW_USER)) {
                                    isNew = response.getBoolean(KEY_IS_NEW_USER);
                                    ObterexSdk.logNewUser(response.getString("fpid"));
                                } else {
                                    isNew = false;
                                }

                                // A fresh login may raise the id-card prompt flag and calls
                                // onLoginSuccess. A bind calls onBindAccountSuccess.
                                if (!wasActive) {
                                    if (!isIdCardVerify && (!accountType.equals(ObterexAccountType.Express) ||(accountType.equals(ObterexAccountType.Express) && !TextUtils.isEmpty(mobile)))) {
                                            LocalStorageUtils.save("is_verify_id_card", true);
                                    }
                                    ObterexAccount.getInstance().onLoginSuccess(instance);
                                } else {
                                    ObterexAccount.getInstance().onBindAccountSuccess(instance);
                                }
                                // Only Express and Social logins are traced. Express is mode 2,
                                // WeChat 3, QQ 4 and TapTap 7, and other social types get no mode.
                                if (accountType.getGroup().equals(ObterexAccountType.Group.Express) || accountType.getGroup().equals(ObterexAccountType.Group.Social)){
                                    Map<String, String> properties = new HashMap<>();
                                    if (accountType.getGroup().equals(ObterexAccountType.Group.Express)){
                                        properties.put("mode", "2");
                                    } else if (accountType == ObterexAccountType.WeChat){
                                        properties.put("mode", "3");
                                    } else if (accountType == ObterexAccountType.QQ){
                                        properties.put("mode", "4");
                                    } else if (accountType == ObterexAccountType.TapTap){
                                        properties.put("mode", "7");
                                    }
                                    properties.put("is_new_user", String.valueOf(isNew));
                                    BiTraceManager.getInstance().traceEvent(properties,
                                            "login_success");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ObterexError error = ObterexError.getInstance();
                            error.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse);
                            if (!wasActive) {
                                ObterexAccount.getInstance().onLoginError(error);
                            } else {
                                ObterexAccount.getInstance().onBindAccountError(error);
                            }
                        }
                    }

                    @Override
                    public void onError(ObterexError error) {
                        // Failed logins are reported and traced with the same mode mapping. Failed
                        // binds are only reported.
                        if (!wasActive) {
                            ObterexAccount.getInstance().onLoginError(error);

                            if (accountType.getGroup().equals(ObterexAccountType.Group.Express) || accountType.getGroup().equals(ObterexAccountType.Group.Social)){
                                Map<String, String> properties = new HashMap<>();
                                if (accountType.getGroup().equals(ObterexAccountType.Group.Express)){
                                    properties.put("mode", "2");
                                } else if (accountType == ObterexAccountType.WeChat){
                                    properties.put("mode", "3");
                                } else if (accountType == ObterexAccountType.QQ){
                                    properties.put("mode", "4");
                                } else if (accountType == ObterexAccountType.TapTap){
                                    properties.put("mode", "7");
                                    // A failed TapTap login also logs the session out, which
                                    // clears it and notifies ObterexAccount of a logout.
                                    ObterexSession.this.logout();
                                }
                                properties.put("error_code", String.valueOf(error.getIntValue()));
                                BiTraceManager.getInstance().traceEvent(properties,
                                        "login_fail");
                            }
                        } else {
                            ObterexAccount.getInstance().onBindAccountError(error);
                        }
                    }
                });
            }
        }
    }

    // tries to bind an account and reports the result to bindCallback
    protected void authenticate(final ObterexAccountType accountType, Map<String, String> params, final ObterexAccount.tryBind bindCallback) {
        // Unlike the public overload, this needs no opened session, does no different-user check
        // and does no tracing. Success overwrites the session and hands it to bindCallback instead
        // of the login or bind callbacks.
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The session is cleared before the response fields are read, so a parse
                    // failure after this point leaves it emptied.
                    clear();
                    instance.accountType = accountType;
                    String socialtype = null;
                    if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                        snsPlatform = accountType.name();
                        StringBuffer id=new StringBuffer(params.get("platform_id"));
                        if(accountType.equals(ObterexAccountType.WeChat)){
                            id.append(":").append(params.get("union_id"));
                        }
                        snsId = id.toString();
                        snsName = params.get("platform_name");
                        snsAccessToken = params.get("access_token");
                        email = params.get("platform_email");
                        pic = params.get("pic");
                        socialtype = params.get("social_type");
                    } else if (accountType.getGroup().equals(ObterexAccountType.Group.Email)) {
                        email = params.get("email");
                        socialtype = "email";
                    } else if (accountType.getGroup().equals(ObterexAccountType.Group.Express)) {
                        if (response.has("email") && !response.isNull("email")) {
                            instance.accountType = ObterexAccountType.Email;
                            email = response.getString("email");
                            socialtype = "email";
                        }
                    }
                    // Same required fields as a normal server login. A missing one ends in
                    // tryBindError with code 1208.
                    instance.fpid = response.getString("fpid");
                    instance.sessionKey = response.getString("session_key");
                    instance.expireOn = System.currentTimeMillis() / 1000 + response.getLong("session_expire_in");
                    instance.state = State.Active;
                    instance.expirein = response.getLong("session_expire_in");
                    instance.createTs = response.getLong(KEY_UID_CREATE_TS);
                    // Takes the mobile number from platform_ids in the same way as a normal login,
                    // with the last matching value winning.
                    if (response.has("platform_ids")) {
                        JSONObject socialids = response.getJSONObject("platform_ids");
                        Iterator<String> keys = socialids.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = socialids.getString(key);
                            if(value.contains("mobile:")){
                                instance.mobile=value.replace("mobile:","");
                            }
                        }
                    }
                    if (response.has("is_verify_id_card")) {
                        instance.isIdCardVerify = response.getBoolean("is_verify_id_card");
                    }
                    if (response.has("verify_idcard_status")) {
                        ObterexSdk.saveVerifyIdCardStatus(response.getInt("verify_idcard_status"));
                    }
                    // The new identity is persisted before bindCallback sees it.
                    save();
                    // Unlike the normal login path, this stores only the creation-time JSON record
                    // under created_ts. user_create_ts is written once above from the raw response
                    // value.
                    if (response.has(KEY_UID_CREATE_TS) && !("0".equals(response.getString(KEY_UID_CREATE_TS)))) {
                        // update current user data
                        ContextUtils.getCurrentUser().update(socialtype, snsId, email, response.getString(KEY_UID_CREATE_TS));
                        JSONObject userCreate = new JSONObject();
                        userCreate.put("fpid", instance.fpid);
                        final long user_create_ts = Long.parseLong(response.getString(KEY_UID_CREATE_TS), 10)*1000;
                        userCreate.put(KEY_UID_CREATE_TS, user_create_ts);
                        Log.e(LOG_TAG, "created_ts:"+userCreate.toString());
                        LocalStorageUtils.save(KEY_UID_CREATE_TS, userCreate.toString());
                    }
                    // isNew is set from the response, and logNewUser runs only for a new user.
                    if (response.has(KEY_IS_NEW_USER) && response.getBoolean(KEY_IS_NEW_USER)) {
                        isNew = response.getBoolean(KEY_IS_NEW_USER);
                        ObterexSdk.logNewUser(response.getString("fpid"));
                    } else {
                        isNew = false;
                    }

                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "tester tryBindSuccess:" + instance.getFpid());
                    // The callback receives the shared instance, which now holds the bound
                    // account.
                    bindCallback.tryBindSuccess(instance);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ObterexError error = ObterexError.getInstance();
                    error.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse);
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "tester tryBindError:" + error.toJsonString());
                    // Only parse failures arrive here. Request failures go through onError below.
                    bindCallback.tryBindError(error);
                }
            }

            @Override
            public void onError(ObterexError error) {
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "tester tryBindError onError:" + error.toJsonString());
                // The request's own error is passed on unchanged.
                bindCallback.tryBindError(error);
            }
        });
    }

    /**
     * Only the Active state counts. Opened sessions with cached data do not.
     */
    public boolean isActive() {
        return state.equals(State.Active);
    }
    /**
     * Both Opened and Active count as opened. Only Closed does not.
     */
    public boolean isOpened() {
        return !state.equals(State.Closed);
    }
    public String getFpid() {
        return fpid;
    }
    public String getSessionKey() {
        return sessionKey;
    }

    public ObterexAccountType getAccountType() {
        return accountType;
    }

    public String getEmail() {
        return email;
    }
    public String getPic() {
        return pic;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public boolean isIdCardVerify() {
        return isIdCardVerify;
    }
    public void setIdCardVerify(boolean idCardVerify) {
        isIdCardVerify = idCardVerify;
    }
    public String getIdCard() {
        return idCard;
    }
    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
    public int getOfflineTime() {
        return offline_time;
    }
    public void setOfflineTime(int offlineTime) {
        this.offline_time = offlineTime;
    }
    public long getOnlineInterval() {
        return online_interval;
    }
    public void setOnlineInterval(long online_interval) {
        this.online_interval = online_interval;
    }
    public String getSnsPlatform() {
        return snsPlatform;
    }
    public String getSnsId() {
        return snsId;
    }
    public String getSnsName() {
        return snsName;
    }
    public String getSnsAccessToken() {
        return snsAccessToken;
    }
    /**
     * Zero until the first save() of an active session.
     */
    public long getFirstLoginMillis() {
        return firstLoginMillis;
    }
    protected void setAccountType(ObterexAccountType accountType) {
        this.accountType = accountType;
    }
    public void setSnsAccessToken(String snsAccessToken) {
        this.snsAccessToken = snsAccessToken;
    }
    public void setSnsId(String snsId) {
        this.snsId = snsId;
    }
    public void setSnsName(String snsName) {
        this.snsName = snsName;
    }
    public void setSnsPlatform(String snsPlatform) {
        this.snsPlatform = snsPlatform;
    }
    /**
     * get isNew.
     * @return true user is new
     */
    public boolean isNew() {
        return isNew;
    }
    /**
     * set new user
     */
    public void setNew(boolean aNew) {
        isNew = aNew;
    }
    @Override
    public String toString() {
        // Gives only the id, key and absolute expiry in seconds.
        return String.format("{fpid=%s, session_key=%s, expires=%d}", fpid, sessionKey, expireOn);
    }

    /**
     * Returns null when building the JSON throws. Expiry appears twice: expire_on as absolute
     * seconds and session_expire_in as remaining seconds at login.
     */
    public String toJsonString() {
        String jsonString = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fpid", fpid);
            jsonObject.put("session_key", sessionKey);
            jsonObject.put("is_new", isNew);
            jsonObject.put("email", email);
            jsonObject.put("expire_on", expireOn);
            jsonObject.put("account_type", accountType.name());
            jsonObject.put("sns_platform", snsPlatform);
            jsonObject.put("sns_id", snsId);
            jsonObject.put("sns_name", snsName);
            jsonObject.put("session_expire_in", expirein);
            jsonObject.put("created_ts", createTs);
            jsonObject.put("is_verify_id_card", isIdCardVerify);
            jsonObject.put("mobile", mobile);
            jsonObject.put("pic", pic);
            jsonObject.put("id_card", idCard);
            jsonObject.put("offline_time", offline_time);
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * Closed after construction, restore or close(). Opened after open() without a usable session,
     * or after deactive(). Active after a successful check or login.
     */
    private enum State {
        Closed,

        Opened,

        Active,
    }
}
