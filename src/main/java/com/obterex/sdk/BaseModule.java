/*
 * Defines what every SDK module follows: a module must implement initialize, and it may override
 * any of the empty hooks for the activity lifecycle, intents, the install referrer, user events
 * and payments. Shared state is limited to the stored config and the initialized flag.
 */
package com.obterex.sdk;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Map;

/**
 * Base of every module ObterexSdk.install creates by name from the config's "modules" list
 * (com.obterex.sdk.<name>.Obterex<Name>, through its static getInstance()). A module keeps its
 * config block in moduleConfig and sets moduleInitialized at the end of initialize. The
 * lifecycle and user hooks are sent to every enabled module by EnabledModules; they do nothing
 * unless a module overrides them.
 */
public abstract class BaseModule {
    /**
     * Null until a subclass stores its config block, so getModuleConfig returns null before
     * initialize.
     */
    protected JSONObject moduleConfig = null;
    /**
     * Only a subclass sets this; nothing in this class sets it back to false.
     */
    protected boolean moduleInitialized = false;

    /**
     * Called with the module's own block of the config, at install, or at the first login when
     * isUserLoginRequired() is true.
     */
    public abstract void initialize(JSONObject config) throws Exception;

    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    public JSONObject getModuleConfig() {
        return moduleConfig;
    }

    /**
     * A module that answers true is kept out of install and initialized when a user logs in.
     */
    public boolean isUserLoginRequired() {
        // The default keeps a module in install instead of deferring it to login.
        return false;
    }

    /**
     * Whether the module's helper of that name (for example a social adapter) is ready.
     */
    public boolean isHelperEnabled(String helperName) {
        // With no override, every helper name reports not ready.
        return false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Each module receives every activity result unless it overrides this to act on it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {
    }

    public void onNewUser(String uid) {
    }

    public void onUserLogin(String uid) {
    }

    public void onUserLogout() {
    }

    public void onUserInfoUpdate(Map<String, String> userInfo) {
    }

    public void onPayment(String productId, String orderId, String throughCargo, JSONObject purchaseData, JSONObject extra) {
    }
}
