/*
 * Forwards the Unity player activity's lifecycle events, activity results and new intents to the
 * DDSdk singleton, so the SDK follows the same activity as the game. onCreate reaches the SDK
 * after the Unity superclass has run, while every other forwarded event reaches the SDK before the
 * superclass handles it. The completion callbacks only write a log line or do nothing.
 */
package com.obterex.launchactivity;

import android.content.Intent;
import android.os.Bundle;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.util.LogUtil;
import com.unity3d.player.UnityPlayerActivity;

public class DDUnityLaunchActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Runs after super.onCreate, so the SDK gets an activity whose Unity player setup has
        // already run. It is the only forwarding call here with no completion callback.
        DDSdk.getInstance().onCreate(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told of destruction before the Unity player tears down. The callback only
        // logs under the "suiyi" tag, and super.onDestroy is called as soon as this call returns,
        // without waiting for the callback.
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
        // The request code, result code and data intent pass to the SDK unchanged, with a callback
        // that does nothing.
        DDSdk.getInstance().onActivityResult(requestCode, resultCode, data ,new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        // Passes Unity's launch arguments through untouched.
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
