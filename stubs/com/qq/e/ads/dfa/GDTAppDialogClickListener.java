/*
 * Stand-in for GDT's GDTAppDialogClickListener (Tencent's ad SDK, the listener of its "open or install
 * the apps your ads downloaded" dialog): told which button the user pressed.
 */
package com.qq.e.ads.dfa;

public interface GDTAppDialogClickListener {

    void onButtonClick(int buttonType);
}
