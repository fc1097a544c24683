/*
 * Sends SDK reports as JSON over TCP to a PC host on port 9999. staticCheckStart sets the host
 * from its argument and sends a first report with the app's signatures and package details. After
 * that, sendToPc and its module wrappers queue reports on a five-thread pool. Until a host has
 * been set, HOST is null and each send only logs a debug line; isSdkVerifyCheckStart reports the
 * same condition.
 */
package com.wellaza.sdk.core.util.VerificationTool;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationUtils implements Proguard {
    private static String LOG_TAG = VerificationUtils.class.getSimpleName();

    private static final int TCP_SERVER_PORT = 9999;
    private static ExecutorService sendPool;

    /**
     * Shared by all senders and read by each task only when it runs, so a resetHost after a send
     * is queued but before it runs changes where that report goes.
     */
    private static String HOST = null;

    static {
        sendPool = Executors.newFixedThreadPool(5);
    }

    /**
     * True once a non-empty host has been set through staticCheckStart or resetHost.
     */
    public static boolean isSdkVerifyCheckStart() {
        return !TextUtils.isEmpty(HOST);
    }

    /**
     * 静态检查调用接口
     * 用于传递宿主APP的SHA1，MD5
     *
     * @param datastr 以":"分隔的数据，第二段为PC端主机地址
     */
    public static void staticCheckStart(String datastr, Activity context) {

        // datastr must contain at least one ':' or split[1] throws. For "x:host:y" the host
        // becomes "host", and any later segments are ignored.
        String split[] = datastr.split(":");
        resetHost(split[1]);

        String sha1 = DeviceUtils.getSHA1Signature(context);
        String md5 = DeviceUtils.getSignMd5Str(context);

        String targetSdkVersion = String.valueOf(context.getApplicationInfo().targetSdkVersion);
        JSONObject apkinfo = new JSONObject();
        // Any exception in this block, such as missing meta-data, is only printed. Keys put before
        // it stay, so the report may lack later fields such as environment.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                apkinfo.put("versionName", info.versionName);
                apkinfo.put("versionCode", info.versionCode);
                apkinfo.put("targetSdkVersion", targetSdkVersion);
                apkinfo.put("SdkVersion", DDSdk.getInstance().getVersion());
                apkinfo.put("appName", context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
            }

            apkinfo.put("sha1", sha1);
            apkinfo.put("md5", md5);
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A false or absent dd_sdk_environment_production flag gives "sandbox".
            apkinfo.put("environment", appInfo.metaData.getBoolean("dd_sdk_environment_production") ? "production"
                    : "sandbox");
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.setLOG(true);

        // The apk JSON is passed as the action, the package resource path as msg, and the status
        // is 1.
        sendToPc("static_test_begin", apkinfo.toString(), context.getApplicationContext().getPackageResourcePath(), 1);
    }

    /**
     * Returns at once because the socket work runs on sendPool. With five threads, reports may
     * complete out of order, and failures are only logged, never returned to the caller.
     */
    public static void sendToPc(final String module, final String action, final String msg, final int status) {
        //不启动，返回空
        if (TextUtils.isEmpty(HOST)) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "VerificationUtils is unuseful, host is null");
        } else {
            sendPool.submit(new Runnable() {
                @Override
                public void run() {
                    BufferedReader in = null;
                    BufferedWriter out = null;
                    String outMsg = "";

                    try (Socket s = new Socket()) {
                        SocketAddress address = new InetSocketAddress(HOST, TCP_SERVER_PORT);
                        // Connect waits at most 1000 ms; a refused or timed-out connection ends in
                        // the IOException branch.
                        s.connect(address, 1000);

                        in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("module", module);
                            jsonObject.put("msg", msg);
                            jsonObject.put("action", action);
                            jsonObject.put("status", status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        outMsg = jsonObject.toString();
                        // The JSON is written without a line terminator and flushed, then one
                        // reply line is read. Only a reply of exactly "fail" is logged, and a null
                        // from a closed connection is ignored.
                        out.write(outMsg);
                        out.flush();

                        String inMsg;
                        inMsg = in.readLine();
                        if ("fail".equals(inMsg)) {
                            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "sent: " + outMsg);
                            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "received: " + inMsg + System.getProperty("line.separator"));
                        }

                        s.close();
                    } catch (UnknownHostException e) {
                        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "UnknownHostException: " + outMsg);
                        e.printStackTrace();
                    } catch (IOException e) {
                        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "IOException: " + outMsg);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * These wrappers differ only in the fixed module tag they pass to sendToPc.
     */
    public static void FunctionSendToPc(String action, String msg, int status) {
        sendToPc("function", action, msg, status);
    }

    public static void BiSendToPc(String action, String msg, int status) {
        sendToPc("bi", action, msg, status);
    }

    public static void RequestUrlSendToPc(String action, String msg, int status) {
        sendToPc("RequestUrl", action, msg, status);
    }

    public static void AdjustSendToPc(String action, String msg, int status) {
        sendToPc("adjust", action, msg, status);
    }

    public static void resetHost(String hostIp) {
        HOST = hostIp;
    }
}
