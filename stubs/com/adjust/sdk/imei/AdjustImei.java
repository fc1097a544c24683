/*
 * Stand-in for Adjust's IMEI plugin (reads the device's IMEI for Adjust): readImei logs that the reading
 * is on; the stand-in reads no IMEI.
 */
package com.adjust.sdk.imei;

import android.util.Log;

public class AdjustImei {

    public static void readImei() {
        // Reads nothing, unlike Adjust's plugin, which reads the IMEI.
        Log.i("AdjustImei", "IMEI reading on (none is read here)");
    }
}
