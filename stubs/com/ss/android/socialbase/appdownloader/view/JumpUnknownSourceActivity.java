/*
 * Stand-in for Pangle's app downloader JumpUnknownSourceActivity (the unknown-sources settings jump):
 * an empty Activity, named by ToponHelper only to keep it out of AutoSize's adaptation; the ad
 * network that would open it is not here.
 */
package com.ss.android.socialbase.appdownloader.view;

import android.app.Activity;

public class JumpUnknownSourceActivity extends Activity {
}
