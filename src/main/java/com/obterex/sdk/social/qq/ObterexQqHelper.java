/*
 * Signs a user in to QQ through the Tencent SDK and hands the result to the login callback as
 * SocialUser JSON. initialize must run first with a non-empty "app_id", because login uses the
 * static Tencent object that it creates. When the session is already valid, login answers at once
 * from the cached openid and token. Otherwise it starts QQ's login screen, and the outcome reaches
 * uiListener either directly or through onActivityResult. Empty responses, SDK errors and cancels
 * are reported to loginCallback as errors 2600, 2605 and 2601.
 */
package com.obterex.sdk.social.qq;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public final class ObterexQqHelper extends BaseSocialHelper {
    private static final String LOG_TAG = ObterexQqHelper.class.getSimpleName();

    private static ObterexQqHelper instance = null;

    public static Tencent mTencent;

    private SocialUser user;

    public String APP_ID = null;

    public ObterexQqHelper() {

    }

    public static ObterexQqHelper getInstance() {
        if (instance == null) {
            instance = new ObterexQqHelper();
        }

        return instance;
    }

    /**
     * Later calls do nothing once initialized. An empty app_id throws before helperInitialized is
     * set, so the helper stays uninitialized and initialize can be tried again.
     */
    public void initialize(JSONObject config) throws Exception {
        if (!isHelperInitialized()) {
            LogUtil.d(LOG_TAG, "ObterexQqHelper initialize config = " + config.toString());
            this.APP_ID = config.getString("app_id");
            if (TextUtils.isEmpty(this.APP_ID)) {
                throw new Exception("qq appid not set");
            } else {
                // mTencent is static and created only while it is null, so every instance keeps
                // the Tencent object made with the first app id.
                if (mTencent == null) {
                    mTencent = Tencent.createInstance(
                            APP_ID, ContextUtils.getCurrentActivity());
                }
                this.helperConfig = config;
                helperInitialized = true;
            }
        }
    }

    /**
     * Replaced on each login call, so uiListener reports to whichever callback was set most
     * recently.
     */
    public ObterexCallback loginCallback;

    public void login(ObterexCallback callback) {
        LogUtil.d(LOG_TAG, "ObterexQqHelper login.");
        this.loginCallback = callback;
        // Logging out first clears a stale session before a fresh login with scope "all". The
        // result goes to uiListener, not back to this method.
        if (!mTencent.isSessionValid()) {
            mTencent.logout(ContextUtils.getCurrentActivity());
            mTencent.login(ContextUtils.getCurrentActivity(), "all", uiListener);
            LogUtil.d("SDKQQAgentPref", "123FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        }
        else {
            // Only openid and access token are filled; the other SocialUser fields are empty
            // strings.
            user = new SocialUser(mTencent.getOpenId(), "", "", "", "", mTencent.getAccessToken());
            loginCallback.onSuccess(user.toJson());
            LogUtil.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        }
    }

    private IUiListener uiListener = new IUiListener() {

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                LogUtil.d(LOG_TAG, "QQ login error:返回为空,登录失败");
                ObterexError obterexError = ObterexError.getInstance();
                obterexError.setErrorInfo(2600, ObterexError.QQLoginFailed);
                ObterexQqHelper.this.loginCallback.onError(obterexError);
                return;
            }
            // Assumes the SDK delivers a JSONObject; any other type would throw ClassCastException
            // here.
            JSONObject jsonResponse = (JSONObject) response;

            LogUtil.d(LOG_TAG, "QQ login openid:" + jsonResponse.optString("openid"));

            // An empty object counts as a failed login, the same as null, and gives error 2600.
            if (jsonResponse != null && jsonResponse.length() == 0) {
                LogUtil.d(LOG_TAG, "QQ login error:返回为空,登录失败");
                ObterexError obterexError = ObterexError.getInstance();
                obterexError.setErrorInfo(2600, ObterexError.QQLoginFailed);
                ObterexQqHelper.this.loginCallback.onError(obterexError);
                return;
            }

            // A missing "openid" or "access_token" lands in the catch, which only prints the stack
            // trace.
            try {
                user = new SocialUser(jsonResponse.getString("openid"), "", "", "", "", jsonResponse.getString("access_token"));
                loginCallback.onSuccess(user.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            LogUtil.d(LOG_TAG,
                    "QQ login error:" + uiError.errorMessage);
            ObterexError obterexError = ObterexError.getInstance();
            // SDK-reported errors use 2605, while empty responses use 2600, though both carry
            // QQLoginFailed.
            obterexError.setErrorInfo(2605, ObterexError.QQLoginFailed);
            ObterexQqHelper.this.loginCallback.onError(obterexError);
        }

        @Override
        public void onCancel() {
            LogUtil.d(LOG_TAG, "QQ login cannel");
            ObterexError obterexError = ObterexError.getInstance();
            obterexError.setErrorInfo(2601, ObterexError.QQUserCancel);
            ObterexQqHelper.this.loginCallback.onError(obterexError);
        }
    };

    @Override
    public void logout() {
    }

    @Override
    public boolean isUserLoggedIn() {
        return false;
    }

    @Override
    public String getPlatformName() {
        return "qq";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // 11101: login request, 10102: API request
        if (requestCode == 11101 || requestCode == 10102) {
            // Other request codes are ignored. For these two codes the SDK parses the data and
            // calls back into uiListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }

    }

    public Tencent getQQObject() {
        return mTencent;
    }
}
