/*
 * Stand-in for NetEase HTProtect's HTPCallback (the Yidun anti-cheat SDK's answer callback):
 * HTProtect.init answers through it (200 on success).
 */
package com.netease.htprotect;

public interface HTPCallback {

    void onReceive(int code, String message);
}
