/*
 * Connects TapTap sign-in to the social module. initialize registers one result callback with
 * TapTap for the life of the helper. login stores the caller's callback, then either reuses the
 * current access token or opens TapTap's login screen. Both routes end in onTapLoginSuccess or in
 * an error on the stored callback, so only the most recent login call hears the result.
 */
package com.obterex.sdk.social.taptap;

import android.text.TextUtils;

import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import org.json.JSONObject;

/**
 * TapTap sign-in for ObterexSocial ("taptap" adapter, config { "client_id" }). Like the QQ helper:
 * a current TapTap token answers at once, otherwise the TapTap login is started and its result
 * comes back through the login callback.
 */
public final class ObterexTaptapHelper extends BaseSocialHelper {
    private static final String LOG_TAG = ObterexTaptapHelper.class.getSimpleName();

    private static ObterexTaptapHelper instance = null;

    private SocialUser user;

    public String CLIENT_ID = null;

    public ObterexTaptapHelper() {

    }

    public static ObterexTaptapHelper getInstance() {
        if (instance == null) {
            instance = new ObterexTaptapHelper();
        }

        return instance;
    }

    public void initialize(JSONObject config) throws Exception {
        // Runs once. An empty client id only logs and leaves the helper uninitialized so a later
        // call can retry, while a missing "client_id" key makes getString throw to the caller.
        if (!isHelperInitialized()) {
            LogUtil.d(LOG_TAG, "ObterexTaptapHelper initialize config = " + config.toString());
            this.CLIENT_ID = config.getString("client_id");
            if (TextUtils.isEmpty(this.CLIENT_ID)) {
                LogUtil.e(LOG_TAG, "taptap client id not set");
            } else {
                TapLoginHelper.init(ContextUtils.getCurrentActivity(), CLIENT_ID);
                // Registered before the flag is set; since the flag blocks reruns, the callback is
                // registered only once.
                TapLoginHelper.registerLoginCallback(loginResultCallback);
                this.helperConfig = config;
                helperInitialized = true;
            }
        }
    }

    /**
     * Replaced on every login. The registered TapTap callback reads it, so it must be set before
     * TapTap reports a result.
     */
    public ObterexCallback loginCallback;

    public void login(ObterexCallback callback) {
        LogUtil.d(LOG_TAG, "ObterexTaptapHelper login.");
        this.loginCallback = callback;
        AccessToken accessToken = TapLoginHelper.getCurrentAccessToken();
        // A stored token skips the login screen, and the result is delivered synchronously inside
        // login.
        if (accessToken == null) {
            TapLoginHelper.startTapLogin(ContextUtils.getCurrentActivity(), "public_profile");
        } else {
            onTapLoginSuccess(accessToken);
        }
    }

    /**
     * The TapTap user is the profile's openid. The token's mac_key goes along (SocialUser
     * "mac_key"), and ObterexAccount passes it on with the access token.
     */
    private void onTapLoginSuccess(AccessToken accessToken) {
        Profile profile = TapLoginHelper.getCurrentProfile();
        // A token without a usable profile openid counts as a failed login, with the same code
        // 2611 as a TapTap error.
        if (profile == null || TextUtils.isEmpty(profile.getOpenid())) {
            LogUtil.d(LOG_TAG, "TapTap login error:返回为空,登录失败");
            ObterexError obterexError = ObterexError.getInstance();
            obterexError.setErrorInfo(2611, ObterexError.TapTapLoginFailed);
            loginCallback.onError(obterexError);
            return;
        }
        LogUtil.d(LOG_TAG, "TapTap login openid:" + profile.getOpenid());
        // Gender and e-mail are passed empty, and the token string is the one TapTap issued.
        user = new SocialUser(profile.getOpenid(), profile.getAvatar(), profile.getName(), "", "", accessToken.access_token);
        user.setMacKey(accessToken.mac_key);
        loginCallback.onSuccess(user.toJson());
    }

    private TapLoginHelper.TapLoginResultCallback loginResultCallback = new TapLoginHelper.TapLoginResultCallback() {

        @Override
        public void onLoginSuccess(AccessToken accessToken) {
            onTapLoginSuccess(accessToken);
        }

        @Override
        public void onLoginCancel() {
            LogUtil.d(LOG_TAG, "TapTap login cannel");
            ObterexError obterexError = ObterexError.getInstance();
            // A cancel gets its own code, 2612, so callers can tell it apart from the 2611
            // failures.
            obterexError.setErrorInfo(2612, ObterexError.TapTapUserCancel);
            loginCallback.onError(obterexError);
        }

        @Override
        public void onLoginError(AccountGlobalError globalError) {
            LogUtil.d(LOG_TAG, "TapTap login error:" + globalError.getMessage());
            ObterexError obterexError = ObterexError.getInstance();
            obterexError.setErrorInfo(2611, ObterexError.TapTapLoginFailed);
            loginCallback.onError(obterexError);
        }
    };

    @Override
    public void logout() {
        TapLoginHelper.logout();
    }

    @Override
    public boolean isUserLoggedIn() {
        // Reads the current token on each call instead of keeping its own login state.
        return TapLoginHelper.getCurrentAccessToken() != null;
    }

    @Override
    public String getPlatformName() {
        return "taptap";
    }
}
