/*
 * Main-looper handler for USER_ONLINE_REPORT_RUN messages. When the stored "verify_idcard_status"
 * is anything but 2 (default 0), it calls DDSDKCore.onLineMonitorReport. Otherwise it requeues the
 * same message after five minutes. Other message codes are only logged.
 */
package com.wellaza.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;

/**
 * 心跳
 */
class TimerHandler extends Handler implements Proguard {
    /**
     * 60 000 ms.
     */
    private static final long ONLINE_MONITOR_TIMEOUT = 1000 * 60; //1min
    /**
     * 300 000 ms between checks while reporting is skipped.
     */
    static final long ONLINE_MONITOR_DELEYTIME = 1000 * 60 * 5;//5min 上报心跳间隔
    static final int USER_ONLINE_REPORT_RUN = 0x42;
    private static String TAG = "ddOneSDK--" + TimerHandler.class.getSimpleName();

    public TimerHandler() {
        // Bound to the main looper whatever thread constructs it.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtil.terminal(LogUtil.LogType.e, null, TAG, "heartBeatHandler " + msg.what);
        switch (msg.what) {
            case USER_ONLINE_REPORT_RUN: {
                LogUtil.terminal(LogUtil.LogType.e, null, TAG, "heartBeatHandler USER_ONLINE_REPORT_RUN");
                if (LocalStorageUtils.retrieveInteger("verify_idcard_status", 0) != 2) {
                    DDSDKCore.getInstance().onLineMonitorReport();
                } else { //实名认证成年不上报，延时后再检查
                    // Skips requeueing when a message is already pending, so at most one delayed
                    // check is added here.
                    if (!hasMessages(USER_ONLINE_REPORT_RUN)) {
                        LogUtil.terminal(LogUtil.LogType.e, null, TAG, "heartBeatHandler sandmessage again" + msg.what);
                        sendEmptyMessageDelayed(USER_ONLINE_REPORT_RUN, ONLINE_MONITOR_DELEYTIME);
                    }
                }
                break;
            }
        }
    }
}
