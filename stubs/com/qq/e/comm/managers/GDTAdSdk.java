/*
 * Stand-in for GDT's GDTAdSdk (Tencent's ad SDK; no GDT ads run here): getGDTAdManger gives the manager
 * whose showOpenOrInstallAppDialog offers to open or install the apps that GDT ads downloaded. No GDT ad
 * downloads anything here, so there is never a dialog: it answers 0 (nothing shown) and the listener,
 * told only of button presses, is not called.
 */
package com.qq.e.comm.managers;

import android.util.Log;

import com.qq.e.ads.dfa.GDTAppDialogClickListener;

public class GDTAdSdk {

    private static final GDTAdManager manager = new GDTAdManager();

    public static GDTAdManager getGDTAdManger() {
        return manager;
    }

    public static class GDTAdManager {

        public int showOpenOrInstallAppDialog(GDTAppDialogClickListener listener) {
            Log.i("GDTAdSdk", "no downloaded apps to open or install");
            return 0;
        }
    }
}
