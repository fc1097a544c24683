/*
 * Connects the base DDSdk flow to the imported Obterex channel SDK: init installs the SDK, login
 * opens a session and picks a login path, pay opens the SDK's buy screen, logout and lifecycle
 * calls are forwarded. Results return asynchronously through two delegates. The account delegate
 * sends login results to the stored login callback and turns every other account event into a JSON
 * string with a "type" key, delivered through the stored init callback's commonCallBack. The pay
 * delegate reports to the stored pay callback and order. Because most events go through the init
 * callback, ddInit must run before login or pay so that field is set.
 */
package com.wellaza.sdk.funpluscommon;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.funpluscommon.params.LoginParam;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.bean.AntiAddictionVerificationBean;
import com.obterex.sdk.account.views.WindowId;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.payment.ObterexPayment;
import com.obterex.sdk.utils.ChannelUtil;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDProxy extends DDSdk {
    private static String TAG = DDProxy.class.getSimpleName();

    /**
     * Passed with the app context to ChannelUtil.getChannel in ddGetChannelName, which returns the
     * channel name reported to the base SDK.
     */
    private static String CHANNEL_NAME = "obterex";

    private static int CHANNEL_ID = 8;

    private static String CHANNEL_VERSION = "3.2.8";


    /**
     * Set once in ddInit and never cleared; the protocol callbacks, most account delegate events
     * and logouts not started by ddLogOut all report through it, so it must be non-null before any
     * of them fire.
     */
    private SDKInterface.InitCallBack mProxyInitCallBack;

    /**
     * Replaced on each ddLogin call, so the account delegate's success, cancel and failure results
     * always go to the caller of the most recent login.
     */
    private SDKInternalCallBack.LoginCallBack mLoginCallBack;

    /**
     * Replaced on each ddPay call; the pay delegate reads it when purchases or payment
     * initialization finish, checking for null in most paths.
     */
    private SDKInterface.PayCallBack mPayCallBack;

    private SDKInterface.LogoutCallBack mProxyLogoutCallBack;

    /**
     * The order from the latest ddPay call: onPurchaseOrderId writes the channel's order id into
     * it and onPurchaseSuccess reads that id back, so the two must refer to the same order object.
     */
    private OrderParams mOrderParams = null;

    /**
     * Written only in the init success handler from the channel module config, then read by the
     * login, logout and bind-or-login handlers to decide whether to start or stop the core online
     * monitor.
     */
    private boolean enableUserOnlineMonitor = false;//默认false，由渠道配置


    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public String ddGetChannelName() {
        return ChannelUtil.getChannel(DDSDKCore.getInstance().getContext(), CHANNEL_NAME);
    }

    @Override
    public boolean hasLogin() {
        return false;
    }

    @Override
    public boolean channelHasExistView() {
        return false;
    }

    @Override
    public ConfigReader getConfigReader() {
        // Prefers the reader already held by the core; when that is null a new channel reader is
        // built on every call, and it is not stored back on the core.
        ConfigReader configReader = DDSDKCore.getInstance().mConfigReader;
        if (configReader == null) {
            configReader = new obterexConfigReader(DDSDKCore.getInstance().getContext());
        }
        return configReader;
    }

    @Override
    public void ddSubmitUserInfo(UserInfoType userInfoType, UserInfo userInfo, SDKInterface.CompleteCallBack completeCallBack) {

        // A positive zone id becomes its decimal string, while zero or below gives null, e.g. zone
        // 12 gives "12" and zone 0 gives null.
        final String serverid = userInfo.getZoneId() > 0 ? userInfo.getZoneId() + "" : null;
        // With no positive zone id the zone name must be non-empty, otherwise the call throws
        // instead of completing; a zone name alone is enough to pass this check.
        if (TextUtils.isEmpty(serverid)) {
            if (TextUtils.isEmpty(userInfo.getZoneName())) {
                throw new RuntimeException("submituserinfo serverid and server name are null,check userInfo");
            }
            userInfo.getZoneName();
        }
        HashMap<String, String> userInfoMap = new HashMap<>();
        // The raw zone id is sent even when it failed the positivity check, so zone 0 with name
        // "S1" passes the check above and sends serverId "0".
        userInfoMap.put("serverId", String.valueOf(userInfo.getZoneId()));
        userInfoMap.put("userId", userInfo.getRoleId());
        userInfoMap.put("userName", userInfo.getRoleName());
        userInfoMap.put("userLevel", userInfo.getLv());
        userInfoMap.put("vip", userInfo.getVip());
        ObterexSdk.logUserInfoUpdate(userInfoMap);
        // The callback fires right after the map is handed to the SDK, without waiting for any
        // result from the channel.
        completeCallBack.onComplete();
    }

    @Override
    protected void ddInit(final SDKInterface.InitCallBack initCallBack) {
        // Stored before the UI-thread work starts because the protocol callbacks below read the
        // field rather than the parameter.
        mProxyInitCallBack = initCallBack;
        LogUtil.d(TAG, "PROXY DDInit");
        getConfigReader().getInitConfig();
        final Activity activity = DDSDKCore.getInstance().getActivity();
        // Without a current activity the SDK cannot be installed, so init fails at once with an
        // empty message and the runnable is never posted.
        if (activity == null) {
            mProxyInitCallBack.initFailed("");
        } else {
            // Installation is posted to the UI thread; ddInit returns before the outcome is known,
            // and success or failure arrives later through the listener.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int userAppId = DDSDKCore.getInstance().getAppInfo().getAppId();
                    String appkey = DDSDKCore.getInstance().getAppInfo().getAppKey();
                    boolean isDebug = DDSDKCore.getInstance().getAppInfo().isDebug();
                    Map<String, String> settings = new HashMap<String, String>();
                    settings.put("config_version", "4.0");
                    // The app's debug flag selects the channel's sandbox environment, and a
                    // release build selects production.
                    settings.put("environment", isDebug ? "sandbox" : "production");
                    ObterexSdk.install(DDSDKCore.getInstance().getActivity(), String.valueOf(userAppId), appkey, settings, new ObterexSdk.OnInstallSdkListener() {
                        @Override
                        public void onSuccess() {
                            LogUtil.e(TAG, "initSucceed");
                            // Success is reported before the module config is read, so code run
                            // inside initSucceed still sees enableUserOnlineMonitor at its
                            // previous value, false on the first init.
                            initCallBack.initSucceed("success");
                            JSONObject config = ObterexAccount.getInstance().getModuleConfig();//拿渠道侧配置
                            // When the config is null or has no such key, the flag and the core
                            // monitor setting stay unchanged; a value that cannot be read as a
                            // boolean throws, is caught, and also leaves them unchanged.
                            if (null != config && config.has("enable_user_online_monitor")) {
                                try {
                                    enableUserOnlineMonitor = config.getBoolean("enable_user_online_monitor");
                                    DDSDKCore.getInstance().setOnlineMonitorByInternal(enableUserOnlineMonitor);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(ObterexError obterexError) {
                            LogUtil.e(TAG, "initError");
                            // The channel's error message is passed on unchanged as the failure
                            // text.
                            initCallBack.initFailed(obterexError.getErrorMsg());
                        }

                        @Override
                        public void onProtocolAgree() {
                            // Protocol agree and disagree carry only a "type" key, so a listener
                            // tells them apart by that value alone.
                            JSONObject data = new JSONObject();
                            try {
                                data.put("type", "onProtocolAgree");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mProxyInitCallBack.commonCallBack(data.toString());
                        }

                        @Override
                        public void onProtocolDisAgree() {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("type", "onProtocolDisAgree");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mProxyInitCallBack.commonCallBack(data.toString());
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void ddLogin(SDKInternalCallBack.LoginCallBack loginCallBack) {
        mLoginCallBack = loginCallBack;
        Log.e("suiyi", "ddLogin isopened:" + ObterexAccount.getInstance().getSession().isOpened());
        // The delegate is registered before openSession so the onOpenSession callback, which
        // chooses the login path, reaches this proxy.
        ObterexAccount.getInstance().setDelegate(accountDelegate);
        ObterexAccount.getInstance().openSession();
    }

    @Override
    protected void ddPay(final OrderParams orderParams, String extra, SDKInterface.PayCallBack payCallBack) {
        mOrderParams = orderParams;
        mPayCallBack = payCallBack;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A server id of zero or more is remembered in local storage under the
                // recent-server key, and a negative one clears that key, so a stale id is never
                // left over from an earlier order.
                if (orderParams.getAppServerId() >= 0) {
                    LocalStorageUtils.save("CONTEXT_UTILS_RECENTLY_SERVERID", String.valueOf(orderParams.getAppServerId()));
                } else {
                    LocalStorageUtils.wipe("CONTEXT_UTILS_RECENTLY_SERVERID");
                }
                // The pay delegate is set on every purchase, before showBuy, so its callbacks read
                // the order and callback stored at the top of this method.
                ObterexPayment.getInstance().setDelegate(mPayDelegate);
                // The order price is divided by 100 with integer division, so 650 gives "6" and 99
                // gives "0".
                String price = Integer.valueOf(mOrderParams.getPrice()).intValue() / 100 + "";
                JSONObject payParams = new JSONObject();
                try {
                    // If building this JSON fails, the exception is only printed and showBuy still
                    // receives the JSON text built so far.
                    payParams.put("product_name", orderParams.getProductName());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                ObterexPayment.getInstance().showBuy(mOrderParams.getProductId(), mOrderParams.getGameExtra(), price, payParams.toString());
            }
        });
    }

    @Override
    protected HashMap<String, String> ddPayExtr() {
        // No extra pay parameters are supplied for this channel.
        return null;
    }

    @Override
    protected void ddDoAfterLogin() {
    }

    @Override
    protected void ddLogOut(SDKInterface.LogoutCallBack logoutCallBack) {
        // Stored so onLogout can answer this caller; since it is never cleared, every later
        // logout, including one started from the channel's own UI, also goes to this callback.
        mProxyLogoutCallBack = logoutCallBack;
        ObterexAccount.getInstance().logout();
    }

    @Override
    protected void ddExit(SDKInterface.ExitCallBack exitCallBack) {
        // Exit is always left to the game, which is told to show its own exit view.
        exitCallBack.onGameHasExitView();
    }


    @Override
    protected void ddInitSupportMethods() {
        // Maps each extension method name the game may request to the fully qualified channel
        // class listed for it; a name missing here is not listed as supported for this channel.
        mSupportMethods = new HashMap<>();
        mSupportMethods.put("getIdCardAge", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("getUserCreateTimeStamp", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("getSessionJson", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("showBindIdCardWindow", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("showBindIdCardWindowByString", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("tryBindElseLoginByInteger", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("tryBindElseLoginByString", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("showUserCenter", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("showGuestLimitedPlayWindow", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("bind", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("showConversation", "com.obterex.sdk.helpshift.ObterexHelpshift");
        mSupportMethods.put("showFAQs", "com.obterex.sdk.helpshift.ObterexHelpshift");
        mSupportMethods.put("getUserInfo", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("bindWeChat", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("bindQQ", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("bindSocialInfo", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("adjustTrackEvent", "com.obterex.sdk.marketing.adjust.ObterexAdjustHelper");
        mSupportMethods.put("showUserServiceWindow", "com.obterex.sdk.ObterexSdk");
        mSupportMethods.put("setGuid", "com.obterex.sdk.ObterexSdk");
        mSupportMethods.put("showPrivacyWindow", "com.obterex.sdk.ObterexSdk");
        mSupportMethods.put("confirmHandleOnlineRestriction", "com.obterex.sdk.account.ObterexAccount");
        mSupportMethods.put("showPrivacyPolicyWithAccept", "com.obterex.sdk.ObterexSdk");
    }


    private ObterexAccount.Delegate accountDelegate = new ObterexAccount.Delegate() {
        @Override
        public void onOpenSession(boolean isLoggedIn) {
            // An open session that is already logged in starts nothing here; otherwise the base
            // SDK's login type picks the path: QQ, WeChat, guest as Express login, mobile through
            // the channel's mobile login window, and any other type the SDK's default login.
            if (!isLoggedIn) {
                DDSdk.LoginType loginType = getLoginType();
                if (loginType == DDSdk.LoginType.QQ) {
                    ObterexAccount.getInstance().login(ObterexAccountType.QQ);
                } else if (loginType == DDSdk.LoginType.WECHAT) {
                    ObterexAccount.getInstance().login(ObterexAccountType.WeChat);
                } else if (loginType == DDSdk.LoginType.GUEST) {
                    ObterexAccount.getInstance().login(ObterexAccountType.Express);
                } else if (loginType == DDSdk.LoginType.MOBILE) {
                    WindowManager.getInstance().showWindow(WindowId.MobileLogin);
                } else {
                    ObterexAccount.getInstance().login();
                }
            }
        }

        @Override
        public void onLoginSuccess(ObterexSession obterexSession) {
            LoginParam loginParam = new LoginParam();
            // WeChat sns ids are colon-separated and need at least three parts, e.g. "a:b:c" gives
            // id "b" and token "c"; other account types use the sns id and access token as they
            // are.
            if (obterexSession.getAccountType().equals(ObterexAccountType.WeChat)) {
                String[] snsIdParts = obterexSession.getSnsId().split(":");
                loginParam.setBasicParams(snsIdParts[1], snsIdParts[2]);
            } else {
                loginParam.setBasicParams(obterexSession.getSnsId(), obterexSession.getSnsAccessToken());
            }

            if (enableUserOnlineMonitor) {
                DDSDKCore.getInstance().intenUserOnlineMonitor(true);//Obterex explicitly notifies monitoring to start
            }
            // The full channel session JSON goes along with the parameters so the base SDK can
            // pass it on with the login result.
            mLoginCallBack.succeed(loginParam, obterexSession.toJsonString());
        }

        @Override
        public void onLoginError(ObterexError obterexError) {
            // -1 (login cancelled) and the social cancels (WeChat 2001, QQ 2601, TapTap
            // 2612) are a user cancel, and every other value a failure.
            int code = obterexError.getIntValue();
            if (code == -1 || code == 2001 || code == 2601 || code == 2612) {
                mLoginCallBack.cancelled();
            } else {
                mLoginCallBack.failed(obterexError.getErrorMsg());
            }
        }

        @Override
        public void onBindAccountSuccess(ObterexSession obterexSession) {
            JSONObject data = new JSONObject();
            try {
                if (obterexSession.getAccountType().equals(ObterexAccountType.WeChat)) {
                    UserSession userSession = DDSDKCore.getInstance().getUserSession();
                    JSONObject sessionJson = new JSONObject(userSession.toString());
                    String[] snsIdParts = obterexSession.getSnsId().split(":");
                    DDSDKCore.getInstance().persistUserSession(sessionJson, snsIdParts[1], snsIdParts[2]);
                }
                data.put("type", "onBindAccountSuccess");
                data.put("msg", obterexSession.toJsonString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // The event is sent even if the JSON work above threw, in which case it may lack
            // "type" or "msg".
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onBindAccountError(ObterexError obterexError) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onBindAccountError");
                data.put("msg", obterexError.toJsonString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onAntiAddictioncCallable(boolean isPlayable, AntiAddictionVerificationBean antiAddictionVerificationBean) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onAntiAddictioncCallable");
                // isPlayable goes out as a real JSON boolean, apart from the string msg.
                data.put("isPlayable", isPlayable);
                // The bean's JSON (fpid, AccountType, and isHoliday, duration, error when set) is
                // sent as a string, like the other "msg" values.
                data.put("msg", antiAddictionVerificationBean.toJsonString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onUnbindAccountSuccess(ObterexSession obterexSession) {

        }

        @Override
        public void onUnbindAccountError(ObterexError obterexError) {

        }

        @Override
        public void onResetPasswordPending(String fpid) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onResetPasswordPending");
                // Only the account id is sent, as the msg string.
                data.put("msg", fpid);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onResetPasswordError(ObterexError obterexError) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onResetPasswordError");
                data.put("msg", obterexError.toJsonString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onLogout() {
            LogUtil.e(TAG, "OBTEREX onlogout");
            if (enableUserOnlineMonitor) {
                DDSDKCore.getInstance().intenUserOnlineMonitor(false);
            }
            // A logout started by ddLogOut is answered through its callback; before ddLogOut has
            // ever run, the logout is reported through the init callback's LogoutSucceed instead.
            if (mProxyLogoutCallBack != null) {
                LogUtil.e(TAG, "OBTEREX mLogoutCallBack!=null");
                mProxyLogoutCallBack.succeed();
            } else {
                mProxyInitCallBack.LogoutSucceed();
            }
        }

        @Override
        public void onBindOrLoginSuccess(boolean isbind, ObterexSession obterexSession) {
            // This runs only for a login, not a bind. With the channel flag on, the monitor is
            // stopped and then started again. With the flag off, ddOpenUserOnlineMonitor(false) is
            // called.
            if (!isbind) {
                if (enableUserOnlineMonitor) {
                    DDSDKCore.getInstance().intenUserOnlineMonitor(false);
                    DDSDKCore.getInstance().intenUserOnlineMonitor(true);
                } else {
                    DDSdk.getInstance().ddOpenUserOnlineMonitor(false);
                }
            }
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onBindOrLoginSuccess");
                data.put("isbind", isbind);
                // If the session string is not valid JSON, the exception is caught and a partial
                // event without "obterexSession" is still sent.
                data.put("obterexSession", new JSONObject(obterexSession.toJsonString()));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            try {
                // The session is persisted for both binds and logins; a WeChat session needs the
                // three-part colon-separated sns id, and a JSON error here leaves the session
                // unpersisted while the event is still sent.
                if (obterexSession.getAccountType().equals(ObterexAccountType.WeChat)) {
                    String[] snsIdParts = obterexSession.getSnsId().split(":");
                    DDSdk.getInstance().persistUserSession(new JSONObject(obterexSession.toJsonString()), snsIdParts[1], snsIdParts[2]);
                } else {
                    DDSdk.getInstance().persistUserSession(new JSONObject(obterexSession.toJsonString()), obterexSession.getSnsId(), obterexSession.getSnsAccessToken());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onBindOrLoginError(ObterexError obterexError) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onBindOrLoginError");
                // Here the error is a nested JSON object under "error", while other error events
                // send it as a string under "msg".
                data.put("error", new JSONObject(obterexError.toJsonString()));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onCloseUserCenter() {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onCloseUserCenter");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onBindSocialInfo(boolean isSuccess, List<String> socialInfoList, String errMsg) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onBindSocialInfo");
                JSONArray array = new JSONArray();
                // A null list is sent as "[]", and the list goes out as a JSON array string under
                // msg, not as a nested array.
                if (socialInfoList != null) {
                    for (String s :
                            socialInfoList) {
                        array.put(s);
                    }
                }
                data.put("msg", array.toString());
                data.put("isSuccess", isSuccess);
                // errMsg is added only when non-empty, so listeners must treat the key as
                // optional.
                if (!TextUtils.isEmpty(errMsg)) {
                    data.put("errMsg", errMsg);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onForceLogout() {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onForceLogout");
                // Unlike most handlers, the send happens inside the try, so a JSON failure means
                // no event is sent at all.
                mProxyInitCallBack.commonCallBack(data.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onForceBindSocial() {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onForceBindSocial");
                mProxyInitCallBack.commonCallBack(data.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onGuestLimitedPlay(String fpid, ObterexAccountType fpAuthType) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onGuestLimitedPlay");
                data.put("fpid", fpid);
                // The account type enum is stored as an object and becomes text only when the JSON
                // is converted to a string.
                data.put("accountType", fpAuthType);
                mProxyInitCallBack.commonCallBack(data.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        public void onNeedBindIdCard(String fpid, ObterexAccountType fpAuthType) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onNeedBindIdCard");
                data.put("fpid", fpid);
                data.put("accountType", fpAuthType);
                mProxyInitCallBack.commonCallBack(data.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }

        public void onBindIdCardSuccessed() {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onBindIdCardSuccessed");
                mProxyInitCallBack.commonCallBack(data.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        public void OnAccountRealNameAuthError(ObterexError error) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "OnAccountRealNameAuthError");
                data.put("msg", error.toJsonString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }


        @Override
        public void onMinorOnlineRestrictions(ObterexError error) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onMinorOnlineRestrictions");
                // As with onBindOrLoginError, the error is a nested object under "error"; if
                // parsing fails the event goes out with only its type.
                data.put("error", new JSONObject(error.toJsonString()));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onMinorInfoHint(String fpid, int duration, int isHoliday) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onMinorInfoHint");
                data.put("fpid", fpid);
                data.put("duration", duration);
                // isHoliday is an int here, passed through as a number.
                data.put("isHoliday", isHoliday);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onPeriodLimitHint(String fpid, int countdown) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onPeriodLimitHint");
                data.put("fpid", fpid);
                data.put("countdown", countdown);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onLoginState(boolean isSuccessful, String error) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onLoginState");
                data.put("isSuccessful", isSuccessful);
                // A null error leaves the key out, since org.json removes a mapping when put is
                // given null.
                data.put("error", error);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }

        @Override
        public void onPlayingState(boolean isSuccessful, ObterexError error, String fpid) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onPlayingState");
                data.put("isSuccessful", isSuccessful);
                // The error is read only on failure, so a successful call may pass a null error;
                // fpid is always included.
                if (!isSuccessful) {
                    data.put("error", error.toJsonString());
                }
                data.put("fpid", fpid);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mProxyInitCallBack.commonCallBack(data.toString());
        }
    };
    boolean isPayInited = false;//支付是否已初始化

    /**
     * Payment results flow through here: initialization results set isPayInited, and purchase
     * results are matched to the order and callback stored by the latest ddPay.
     */
    private ObterexPayment.Delegate mPayDelegate = new ObterexPayment.Delegate() {
        @Override
        public void onInitializeSuccess(JSONArray jsonArray) {
            isPayInited = true;
        }

        @Override
        public void onInitializeError(ObterexError obterexError) {
            // An initialization failure is reported as a purchase failure to the pending pay
            // callback, when one exists.
            isPayInited = false;
            if (mPayCallBack != null) {
                mPayCallBack.failed(obterexError.toJsonString());
            }
        }

        @Override
        public void onPurchaseSuccess(String s, String s1) {
            if (mPayCallBack != null) {
                // The reported order id is the one set by onPurchaseOrderId if that came first,
                // otherwise whatever the order held from the game; the second channel value is
                // passed through as the extra result.
                mPayCallBack.succeed(mOrderParams.getOrderId(), s1);
            }
        }

        @Override
        public void onPurchaseError(ObterexError obterexError) {
            // The channel error counts as a user cancel if its message contains the Chinese word
            // for cancel, equals the Alipay or WeChat cancel constant, or contains the pay-cancel
            // constant; any other message is a failure.
            if (obterexError.getErrorMsg().contains("取消") || obterexError.getErrorMsg().equals(ObterexError.AlipayCancel) || obterexError.getErrorMsg().equals(ObterexError.WechatCancel) || obterexError.getErrorMsg().contains(ObterexError.PayCannel)) {
                mPayCallBack.cancelled(obterexError.toJsonString());
            } else {
                if (mPayCallBack != null) {
                    mPayCallBack.failed(obterexError.toJsonString());
                }
            }
        }

        @Override
        public void onPurchaseOrderId(String s) {
            // Overwrites the game's order id with the channel's, so the success report carries the
            // channel's order id.
            mOrderParams.setOrderId(s);
        }
    };

    @Override
    public void onCreate(Activity activity) {
        LogUtil.d(TAG, "ddproxy onCreate");
        // The current activity is set in the channel SDK before the base onCreate runs, so channel
        // code reached from the base class already has an activity.
        ContextUtils.setCurrentActivity(activity);
        LogUtil.d(TAG, "ddproxy onCreate end");
        super.onCreate(activity);
    }

    @Override
    public void onResume(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        // Each lifecycle hook forwards to the channel SDK first and then to the base class,
        // keeping the channel SDK updated before base handling.
        ObterexSdk.onResume(activity);
        super.onResume(activity, completeCallBack);
    }

    @Override
    public void onStart(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        ObterexSdk.onStart(activity);
        super.onStart(activity, completeCallBack);
    }

    @Override
    public void onStop(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        ObterexSdk.onStop(activity);
        super.onStop(activity, completeCallBack);
    }

    @Override
    public void onPause(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        ObterexSdk.onPause(activity);
        super.onPause(activity, completeCallBack);
    }

    @Override
    public void onDestroy(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        ObterexSdk.onDestroy(activity);
        super.onDestroy(activity, completeCallBack);
    }

    @Override
    public void onBackPressed(SDKInterface.ExitCallBack exitCallBack) {
        super.onBackPressed(exitCallBack);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
        // The core's current activity is passed to the channel SDK, because this callback receives
        // no activity of its own.
        ObterexSdk.onActivityResult(DDSDKCore.getInstance().getActivity(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data, completeCallBack);
    }

    @Override
    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack completeCallBack) {
        // Also uses the core's activity, so a new intent reaches the channel SDK before the base
        // class handles it.
        ObterexSdk.onNewIntent(DDSDKCore.getInstance().getActivity(), intent);
        super.onNewIntent(intent, completeCallBack);
    }
}
