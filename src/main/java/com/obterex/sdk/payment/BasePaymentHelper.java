/*
 * Sets what a payment channel must provide. initialize and canMakePurchases are required, while
 * the lifecycle, activity-result, intent and login hooks are optional no-ops for a subclass to
 * override.
 */
package com.obterex.sdk.payment;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Base of the payment helpers (alipay, wechat, qq). ObterexPayment creates each one by name,
 * initializes it with its own config block and forwards the activity and user events to it.
 * The hooks do nothing unless a helper overrides them.
 */
public abstract class BasePaymentHelper {

    /**
     * Left to subclasses to set after a successful initialize; nothing in this class sets it.
     */
    protected boolean helperInitialized = false;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public abstract void initialize(JSONObject config) throws Exception;

    public abstract boolean canMakePurchases();

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onUserLogin(String uid) {
    }

    public void onUserLogout() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }
}
