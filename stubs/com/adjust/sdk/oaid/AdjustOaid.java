/*
 * Stand-in for Adjust's OAID plugin (reads the device's OAID, the Chinese advertising id, for Adjust):
 * readOaid / doNotReadOaid log that the reading is on or off; this host has no OAID provider, so nothing
 * is read.
 */
package com.adjust.sdk.oaid;

import android.content.Context;
import android.util.Log;

public class AdjustOaid {

    public static void readOaid(Context context) {
        // The context is ignored and no OAID is read, unlike Adjust's plugin.
        Log.i("AdjustOaid", "OAID reading on (no OAID provider on this device)");
    }

    public static void doNotReadOaid() {
        Log.i("AdjustOaid", "OAID reading off");
    }
}
