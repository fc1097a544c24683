/*
 * Stand-in for Pangle's download lib TTDelegateActivity (the ad download delegate activity):
 * an empty Activity, named by ToponHelper only to keep it out of AutoSize's adaptation; the ad
 * network that would open it is not here.
 */
package com.ss.android.downloadlib.activity;

import android.app.Activity;

public class TTDelegateActivity extends Activity {
}
