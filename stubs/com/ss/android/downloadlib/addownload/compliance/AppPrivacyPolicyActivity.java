/*
 * Stand-in for Pangle's download lib AppPrivacyPolicyActivity (the ad app-download privacy page):
 * an empty Activity, named by ToponHelper only to keep it out of AutoSize's adaptation; the ad
 * network that would open it is not here.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.app.Activity;

public class AppPrivacyPolicyActivity extends Activity {
}
