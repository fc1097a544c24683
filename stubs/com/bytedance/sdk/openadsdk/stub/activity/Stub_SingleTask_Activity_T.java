/*
 * Stand-in for Pangle's Stub_SingleTask_Activity_T (an activity of the Pangle ad SDK):
 * an empty Activity, named by ToponHelper only to keep it out of AutoSize's adaptation; the ad
 * network that would open it is not here.
 */
package com.bytedance.sdk.openadsdk.stub.activity;

import android.app.Activity;

public class Stub_SingleTask_Activity_T extends Activity {
}
