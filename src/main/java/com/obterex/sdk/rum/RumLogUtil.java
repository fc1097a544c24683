/*
 * Prints SDK log messages to Android logcat under a shared tag prefix and can forward log beans to
 * the RUM trace manager. Both terminal overloads use the same gate: a line prints when
 * LogUtil.isLOG() is on, and error level always passes. Debug-style output goes through d, which
 * checks isLOG() again, so "d" and "m" lines stay silent when logging is off. For beans, upload
 * runs after printing and does not depend on the printing gate.
 */
package com.obterex.sdk.rum;

import android.util.Log;

import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.sdk.rum.bean.CGBaseLogBean;
import com.obterex.sdk.rum.bean.RumTraceNormalJsonEvent;

import java.util.Locale;

public class RumLogUtil {
    /**
     * Prefix that getTag joins to every caller tag.
     */
    private static String LOG_TAG = "\uD83C\uDF7A[centuryGame]\uD83C\uDF7A";
    /**
     * Event name given to every bean forwarded to the RUM trace manager.
     */
    private static String TOSERVER_NAME = "server_log";

    /**
     * nType is not read here. A type outside the handled cases prints nothing.
     */
    public static void terminal(LogUtil.LogType type, LogUtil.NetLogType nType, String tag, String msg) {
        if (LogUtil.isLOG() || type == LogUtil.LogType.e) {
            switch (type) {
                case v:
                    Log.v(getTag(tag), msg);
                    break;
                case d:
                    d(tag, msg);
                    break;
                case m:
                    //默认是d
                    d(tag, msg);
                    break;
                case w:
                    Log.w(getTag(tag), msg);
                    break;
                case e:
                    Log.e(getTag(tag), msg);
                    break;
            }
        }

    }

    /**
     * A null bean is reported as an error line under the bare prefix, and nothing is uploaded.
     */
    public static void terminal(CGBaseLogBean bean) {
        if (null == bean) {
            terminal(LogUtil.LogType.e, null, LOG_TAG, "trace log fail: log bean is null");
            return;
        }
        String logLevel = bean.getLogLevel();
        String tag = bean.getTag();
        String msg = bean.getLogs();
        //log控制
        if (LogUtil.isLOG() || logLevel.equals(LogUtil.LogType.e.name())) {
            switch (logLevel) {
                case "v":
                    Log.v(getTag(tag), msg);
                    break;
                case "d":
                    d(tag, msg);
                    break;
                case "m":
                    //默认是d
                    d(tag, msg);
                    break;
                case "w":
                    Log.w(getTag(tag), msg);
                    break;
                case "e":
                    Log.e(getTag(tag), msg);
                    break;
            }
        }
        //log上传服务
        if (bean.getType().equals("rum"))
            DDRumManager.getInstance().traceEvent(new RumTraceNormalJsonEvent(TOSERVER_NAME, bean.mJsonObject));
    }

    private static void d(String tag, String msg) {
        if (LogUtil.isLOG())
            Log.d(getTag(tag), msg);
    }

    /**
     * Example: tag "Pay" becomes the prefix followed by "-Pay".
     */
    private static String getTag(String tag) {
        return String.format(Locale.getDefault(), LOG_TAG + "-%s", tag);
    }

}
