/*
 * Defines what each attribution helper must provide: a required initialize that reads its config
 * block, plus optional lifecycle and user-event hooks with empty bodies, so a subclass overrides
 * only those it needs.
 */
package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Map;

/**
 * Base of the marketing helpers (adjust, reyun). ObterexMarketing creates each one by name
 * (com.obterex.sdk.marketing.<name>.Obterex<Name>Helper), initializes it with its own config
 * block and forwards the activity and user events to it. The hooks do nothing unless a helper
 * overrides them.
 */
public abstract class BaseMarketingHelper {

    /**
     * Subclasses set this once initialize succeeds; the base class never changes it.
     */
    protected boolean helperInitialized = false;
    protected JSONObject helperConfig = null;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public abstract void initialize(JSONObject config) throws Exception;

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onNewUser(String uid) {
    }

    public void onUserLogin(String uid) {
    }

    public void onUserInfoUpdate(Map<String, String> userInfo) {
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {
    }
}
