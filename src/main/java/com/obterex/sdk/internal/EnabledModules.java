/*
 * A LinkedHashMap keyed by module name that also passes each lifecycle, intent, user and payment
 * hook to every stored module in insertion order. Each loop runs over a snapshot list, so a module
 * added during a hook misses that hook, and the map changing does not break the loop.
 */
package com.obterex.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.obterex.sdk.BaseModule;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The installed modules, by the name the config gives them, in the order they were installed.
 * Each hook is passed on to every module.
 */
public class EnabledModules extends LinkedHashMap<String, BaseModule> {

    /**
     * A copy: a hook can end in a login (the account module's onActivityResult), and a login
     * enables the modules kept for it while the loop is still running.
     */
    private List<BaseModule> modules() {
        return new ArrayList<>(values());
    }

    public void onStart() {
        // No exception is caught, so a module that throws stops the loop and the modules after it
        // miss the hook; the other hooks behave the same way.
        for (BaseModule module : modules()) {
            module.onStart();
        }
    }

    public void onResume() {
        for (BaseModule module : modules()) {
            module.onResume();
        }
    }

    public void onPause() {
        for (BaseModule module : modules()) {
            module.onPause();
        }
    }

    public void onStop() {
        for (BaseModule module : modules()) {
            module.onStop();
        }
    }

    public void onDestroy() {
        for (BaseModule module : modules()) {
            module.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseModule module : modules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (BaseModule module : modules()) {
            module.onNewIntent(intent);
        }
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (BaseModule module : modules()) {
            module.onInstallReferrerReceiver(context, intent);
        }
    }

    public void onNewUser(String uid) {
        for (BaseModule module : modules()) {
            module.onNewUser(uid);
        }
    }

    /**
     * A module added to the map while this loop runs does not receive this uid.
     */
    public void onUserLogin(String uid) {
        for (BaseModule module : modules()) {
            module.onUserLogin(uid);
        }
    }

    public void onUserLogout() {
        for (BaseModule module : modules()) {
            module.onUserLogout();
        }
    }

    /**
     * The same map goes to every module in turn, so a change made by one module is seen by those
     * after it.
     */
    public void onUserInfoUpdate(Map<String, String> userInfo) {
        for (BaseModule module : modules()) {
            module.onUserInfoUpdate(userInfo);
        }
    }

    /**
     * purchaseData and extra are the same objects for every module, so a change made by one is
     * seen by the later ones.
     */
    public void onPayment(String productId, String orderId, String throughCargo, JSONObject purchaseData, JSONObject extra) {
        for (BaseModule module : modules()) {
            module.onPayment(productId, orderId, throughCargo, purchaseData, extra);
        }
    }
}
