/*
 * Forwards lifecycle events to the DDSdk singleton in the same way as the plain Unity launch
 * activity, and also implements the AndroidAutoSize CustomAdapt hooks that set the design size
 * this activity is scaled against. onCreate reaches the SDK after the Unity superclass, while
 * onDestroy, onPause, onResume, onStart, onStop, onActivityResult and onNewIntent reach it before.
 * The design size depends on orientation, so getSizeInDp reads the current configuration on every
 * call.
 */
package com.obterex.launchactivity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.util.LogUtil;
import com.unity3d.player.UnityPlayerActivity;

import me.jessyan.autosize.internal.CustomAdapt;

public class DDUnityLaunchAutosizeActivity extends UnityPlayerActivity implements CustomAdapt {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Ordered after super.onCreate, and no completion callback is passed.
        DDSdk.getInstance().onCreate(this);
    }


    @Override
    protected void onDestroy() {
        DDSdk.getInstance().onDestroy(this, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
                LogUtil.e("suiyi", "onDestroy");
            }
        });
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The SDK hears of the pause before the Unity player pauses, and the callback only writes
        // a log line, so it does not change that order.
        DDSdk.getInstance().onPause(this, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
                LogUtil.e("suiyi", "onPause");

            }
        });
        super.onPause();
    }

    @Override
    protected void onResume() {
        DDSdk.getInstance().onResume(this, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
                LogUtil.e("suiyi", "onResume");

            }
        });
        super.onResume();
    }

    @Override
    protected void onStart() {
        DDSdk.getInstance().onStart(this, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
                LogUtil.e("suiyi", "onStart");

            }
        });
        super.onStart();
    }

    @Override
    protected void onStop() {
        DDSdk.getInstance().onStop(this, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
                LogUtil.e("suiyi", "onStop");

            }
        });
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DDSdk.getInstance().onActivityResult(requestCode, resultCode, data ,new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isBaseOnWidth() {
        // Returning false makes AutoSize adapt this activity against the screen height rather than
        // the width, so the value from getSizeInDp is used as a design height.
        return false;
    }

    @Override
    public float getSizeInDp() {
        // Landscape returns 350, and any other orientation, portrait or undefined, returns 667.
        // For example, a device rotated to landscape has its screen height treated as 350 design
        // dp, and after rotating back it is treated as 667.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("getSizeInDp-->:","return 375");
            return 350;
        }
        Log.d("getSizeInDp-->:","return 667");
        return 667;
    }

    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        // Unity launch arguments pass through unchanged.
        return cmdLine;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DDSdk.getInstance().onNewIntent(intent, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
            }
        });
        super.onNewIntent(intent);
    }

}
