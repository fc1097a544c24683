/*
 * Stand-in for the Unity engine's UnityPlayerActivity (the engine host is not rebuilt):
 * a plain Activity that the launch activities extend.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
