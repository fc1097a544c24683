/*
 * Holds the logging switch and sends every log call to RumLogUtil.terminal, along with its level
 * and optional network target. d and e are shorthands that pass no network target.
 */
package com.wellaza.sdk.core.util;

import com.obterex.sdk.rum.RumLogUtil;

/**
 * The SDK's console log. Errors always print; the other levels only while logging is switched on
 * (setLOG).
 */
public class LogUtil {

    /**
     * Console levels; m prints as d.
     */
    public enum LogType {
        v, d, m, w, e
    }

    /**
     * Where a log line may also be sent besides the console.
     */
    public enum NetLogType {
        rum
    }

    /**
     * Off until setLOG(true) is called; isLOG reads it back.
     */
    private static boolean LOG = false;

    public static void setLOG(boolean isLog) {
        LOG = isLog;
    }

    public static boolean isLOG() {
        return LOG;
    }

    public static void terminal(LogType type, NetLogType nType, String tag, String msg) {
        // This class does no filtering of its own; which lines print is decided inside RumLogUtil.
        RumLogUtil.terminal(type, nType, tag, msg);
    }

    public static void d(String tag, String msg) {
        terminal(LogType.d, null, tag, msg);
    }

    public static void e(String tag, String msg) {
        terminal(LogType.e, null, tag, msg);
    }
}
