/*
 * Sets what a sign-in platform must provide. Each subclass must initialize from its config, log in
 * with a callback, log out, say whether a session exists and name its platform prefix; the
 * activity hooks are optional no-ops.
 */
package com.obterex.sdk.social;

import android.content.Intent;

import com.obterex.sdk.ObterexCallback;

import org.json.JSONObject;

/**
 * Base of the social helpers (wechat, qq, taptap). ObterexSocial creates each one by name
 * (com.obterex.sdk.social.<name>.Obterex<Name>Helper), initializes it with its own config block,
 * calls login/logout on it and forwards the activity events. The hooks do nothing unless a
 * helper overrides them.
 */
public abstract class BaseSocialHelper {

    /**
     * Subclasses set this after a successful initialize, and their initialize methods check it so
     * they run only once.
     */
    protected boolean helperInitialized = false;
    protected JSONObject helperConfig = null;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public abstract void initialize(JSONObject config) throws Exception;

    /**
     * Signs the user in on the platform and answers with SocialUser.toJson() or an ObterexError.
     */
    public abstract void login(ObterexCallback callback);

    public abstract void logout();

    public abstract boolean isUserLoggedIn();

    /**
     * The platform's prefix in platform ids ("wx", "qq", "taptap").
     */
    public abstract String getPlatformName();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
