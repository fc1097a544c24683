/*
 * Sets up the SDK when the Android application starts. It marks the application as initialized,
 * runs calibration and registers a callback that records whether SDK init succeeded. It then loads
 * the app id, key and debug flag from the ddParam.config asset or, failing that, from the manifest
 * meta-data. Next it starts SDK init and finally push init. The callback is registered and AppInfo
 * is saved before ddOpenInit is called.
 */
package com.wellaza.sdk.core.openApi;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.ReflectUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class DDApplication extends MultiDexApplication implements Proguard {

    private static String TAG = "DDOneSDK--" + DDApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        DDSdk.setApplicationInited(this);
        DDSdk.handleCalibrate();
        // 注册初始化回调
        DDSdk.getInstance().ddOpenRegisterInitCallBack(new SDKInterface.InitCallBack() {
            @Override
            public void initSucceed(String jsonResponse) {
                // sdk 初始化成功回调
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "initSucceed");
                // The same init-state flag is set false by initFailed, by an exception from
                // ddOpenInit, and when the channel id is 8.
                DDSDKCore.getInstance().setDDSdkInitState(true);
            }

            @Override
            public void initFailed(String errorCode) {
                // sdk 初始化失败回调
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "initFailed");
                DDSDKCore.getInstance().setDDSdkInitState(false);
            }

            @Override
            public void switchAccount(boolean success, String uid, String sessionKey, String msg) {
                // 切换账号回调
            }

            @Override
            public void LogoutSucceed() {
                // 登出回调
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "DDApplication LogoutSucceed");
            }

            @Override
            public void LogoutFailed(String msg) {
            }

            @Override
            public void commonCallBack(String json){
            }

        });
        // Stays false unless a config source supplies dd_app_debug. Push init at the end receives
        // whichever value was read last.
        boolean isDebug = false;

        DDSdk.getInstance().ddGetChannelName();

        boolean isHasParConfig = false;
        try {
            InputStream is = getAssets().open("ddParam.config");
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // Lines are joined with no separator, which JSON parsing tolerates because line breaks
            // are only whitespace between tokens.
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            JSONObject param = new JSONObject(sb.toString());
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddParam:" + param.toString());
            // optBoolean gives false for a missing key, while getInt and getString throw. So a
            // file without dd_app_id or dd_app_key falls back to meta-data, and the debug value
            // read here is overwritten once that lookup succeeds.
            isDebug = param.optBoolean("dd_app_debug");
            int appid = param.getInt("dd_app_id");
            String appKey = param.getString("dd_app_key");
            // Reached only after the app id and key parsed, so a file that fails on those never
            // stores this flag.
            if (param.has("dd_tga_account_id_custom")) {
                LocalStorageUtils.save("dd_tga_account_id_custom", param.getBoolean("dd_tga_account_id_custom"));
            }

            AppInfo.save(appid, appKey, isDebug);

            isHasParConfig = true;
        } catch (Exception e) {
            // Any exception, whether a missing asset, malformed JSON or a missing key, is handled
            // alike by falling back to meta-data.
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[DDSdk Error]:ddParam.config not exist or parse fail");
            isHasParConfig = false;
        }

        // 没有配置文件时从 manifest meta-data 读取
        if (!isHasParConfig) {
            try {
                ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                // Missing meta-data keys, or no meta-data at all, read as 0, null or false rather
                // than failing.
                Bundle metaData = applicationInfo.metaData != null ? applicationInfo.metaData : Bundle.EMPTY;
                int appid = metaData.getInt("dd_app_id");
                String appkey = metaData.getString("dd_app_key");
                isDebug = metaData.getBoolean("dd_app_debug");

                AppInfo.save(appid, appkey, isDebug);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "[DDSdk Error]:param mate data not exist or parse fail");
            }
        }
        // Channel id 8 skips ddOpenInit altogether and records init as failed. Any other id starts
        // init.
        if (DDSdk.getInstance().getChannelId() != 8) {
            try {
                DDSdk.getInstance().ddOpenInit();
            } catch (Exception e) {
                e.printStackTrace();
                DDSDKCore.getInstance().setDDSdkInitState(false);
            }
        } else {
            DDSDKCore.getInstance().setDDSdkInitState(false);
        }
        // 初始化推送，传递 debug 变量
        ReflectUtil.invokePushInit(isDebug);
    }
}
