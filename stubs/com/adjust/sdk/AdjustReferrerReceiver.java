/*
 * Stand-in for Adjust's AdjustReferrerReceiver (the Adjust SDK's install-referrer broadcast receiver):
 * hands the broadcast's "referrer" to the Adjust stand-in, which logs it.
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer != null) {
            // Only logged here; Adjust sends the referrer on.
            Adjust.referrer(referrer);
        }
    }
}
