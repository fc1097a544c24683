/*
 * Handles WeChat sign-in as an OAuth code exchange. login sends an auth request through the
 * registered IWXAPI, and the auth code later arrives through onReceivedWechatAuthCode. That method
 * trades the code for an access token and openid, and getWechatUserInfo then fetches the profile
 * and passes a SocialUser to the stored callback. Each step runs from the previous request's
 * listener, so the chain is asynchronous, and any failure ends in one onError call with code 2006.
 * The API host can be overridden by manifest meta-data.
 */
package com.obterex.sdk.social.wechat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.wellaza.sdk.core.util.LogUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public final class ObterexWechatHelper extends BaseSocialHelper {
    private static final String LOG_TAG = ObterexWechatHelper.class.getSimpleName();

    public String APP_ID = null;
    public String APP_SECRET = null;
    public IWXAPI api = null;
    /**
     * The latest code, token and openid are kept in fields, and each new step overwrites them.
     */
    private String authCode = null;
    private String authToken = null;
    private String authOpenId = null;

    private static ObterexWechatHelper instance = null;

    public ObterexWechatHelper() {
    }

    public static ObterexWechatHelper getInstance() {
        if (instance == null) {
            instance = new ObterexWechatHelper();
        }

        return instance;
    }

    public void initialize(JSONObject config) throws Exception {
        // Runs once. A missing "app_id" or "app_key" key throws from getString, and an empty value
        // throws explicitly; both leave the helper uninitialized.
        if (!isHelperInitialized()) {
            LogUtil.d(LOG_TAG, "ObterexWechatHelper initialize");
            this.APP_ID = config.getString("app_id");
            this.APP_SECRET = config.getString("app_key");
            if (TextUtils.isEmpty(this.APP_ID) || TextUtils.isEmpty(this.APP_SECRET)) {
                throw new Exception("wechar appid or appkey not set");
            } else {
                LogUtil.d(LOG_TAG, "appid" + this.APP_ID);
                api = WXAPIFactory.createWXAPI(ContextUtils.getCurrentActivity(),
                        null);
                api.registerApp(APP_ID);
                this.helperConfig = config;
                helperInitialized = true;
            }
        }
    }

    /**
     * Set by login and read by every later step of the chain, so a second login before the first
     * finishes sends the first result to the new callback.
     */
    public ObterexCallback loginCallback;

    public void login(ObterexCallback callback) {
        LogUtil.d(LOG_TAG, "ObterexWechatHelper login.");
        this.loginCallback = callback;

        // api is created only by a successful initialize, so login must come after it.
        if (!api.isWXAppInstalled()) {
            callback.onError(
                    ObterexError.getInstance().setErrorInfo(2011,
                            "请安装微信客户端"));
        } else {

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state value travels with the request and comes back with WeChat's reply.
            req.state = "fp_wechat_sdk";
            api.sendReq(req);
        }
    }

    /**
     * Rebuilt on each successful profile fetch.
     */
    private SocialUser user;

    @Override
    public void logout() {

    }

    @Override
    public boolean isUserLoggedIn() {
        return true;
    }

    @Override
    public String getPlatformName() {
        return "wx";
    }

    public void onReceivedWechatAuthCode(String code) {
        LogUtil.d(LOG_TAG, "setWechatAuthCode code = " + code);
        authCode = code;
        // A null code is stored but starts no request and calls no callback.
        if (code != null) {
            requestWechatTokenWithCode(code);
        }
    }

    public void requestWechatTokenWithCode(String code) {
        // Builds the token-exchange GET, with the app secret and the one-time code in the query
        // string.
        String url = getApiHost() + "/sns/oauth2/access_token?appid="
                + APP_ID
                + "&secret="
                + APP_SECRET
                + "&code="
                + code
                + "&grant_type=authorization_code";
        LogUtil.d(LOG_TAG, "requestWechatTokenWithCode appid = " + APP_ID);
        final ObterexError obterexError = ObterexError.getInstance();
        // With no params the request has no body; the raw response text goes to getWechatUserInfo,
        // which parses it.
        ObterexStringRequest wechatRequest = new ObterexStringRequest(Request.Method.GET, url, null,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        getWechatUserInfo(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        obterexError.setErrorInfo(2006, ObterexError.WechatGetUserDataFailed);
                        loginCallback.onError(obterexError);
                    }
                });
        NetworkUtils.add(wechatRequest);
    }

    public void getWechatUserInfo(String result) {
        final ObterexError obterexError = ObterexError.getInstance();
        // Preset so that both a parse failure here and the later profile failures report 2006.
        obterexError.setErrorInfo(2006, ObterexError.WechatGetUserDataFailed);
        try {
            JSONObject json = new JSONObject(result);
            // A reply missing either access_token or openid throws here and lands in the outer
            // catch.
            this.authToken = json.getString("access_token");
            this.authOpenId = json.getString("openid");
            String url = getApiHost() + "/sns/userinfo?openid=" + authOpenId
                    + "&access_token=" + authToken;
            LogUtil.e(LOG_TAG, "getWechatUserInfo openid = " + authOpenId);
            ObterexStringRequest wechatRequest = new ObterexStringRequest(Request.Method.GET, url, null,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                // Volley decoded the body as ISO-8859-1 when the response named no
                                // charset. That charset maps each byte to one char, so encoding
                                // back to bytes with it and decoding as UTF-8 restores non-Latin
                                // nicknames.
                                String utf8Response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                LogUtil.e(LOG_TAG, "getWechatUserInfo response = "
                                        + utf8Response);
                                JSONObject jsonObject;
                                jsonObject = new JSONObject(utf8Response);
                                String userId = jsonObject.getString("openid");
                                String userName = jsonObject.getString("nickname");

                                // unionid is required here: a profile without it throws and
                                // reports 2006.
                                String unionId = jsonObject.getString("unionid");
                                LogUtil.e(LOG_TAG, "getWechatUserInfo userName = " + userName);

                                String userEmail = "";
                                String userGender = jsonObject.getString("sex");
                                String accessToken = authToken;
                                String userPic = jsonObject.getString("headimgurl");
                                userPic = userPic.replaceAll("\\/", "/");
                                LogUtil.e(LOG_TAG, "Wechat get user info user.toJson = " + userPic);

                                // user id is "openid:unionid"
                                user = new SocialUser(String.format("%s:%s", userId, unionId), userPic, userName, userGender, userEmail, accessToken);
                                LogUtil.e(LOG_TAG, "Wechat get user info user id = " + userId);
                                loginCallback.onSuccess(user.toJson());
                            } catch (Exception e) {
                                loginCallback.onError(obterexError);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loginCallback.onError(obterexError);
                        }
                    });
            NetworkUtils.add(wechatRequest);

        } catch (Exception e1) {
            loginCallback.onError(obterexError);
            e1.printStackTrace();
        }

    }

    /**
     * The WeChat API host: the manifest meta-data "wechat_api_host", else api.weixin.qq.com.
     */
    private String getApiHost() {
        try {
            Activity activity = ContextUtils.getCurrentActivity();
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Any failure reading the manifest, such as having no current activity, falls back to
            // the default host.
            if (appInfo.metaData != null && !TextUtils.isEmpty(appInfo.metaData.getString("wechat_api_host"))) {
                return appInfo.metaData.getString("wechat_api_host");
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "get wechat_api_host fail");
        }
        return "https://api.weixin.qq.com";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; WeChat login results arrive through onReceivedWechatAuthCode instead.
        LogUtil.d(LOG_TAG, "ObterexWechatHelper onActivityResult = " + requestCode + " " + resultCode);
    }
}
