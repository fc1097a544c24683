/*
 * Holds the game's app id, key and debug flag as one immutable value that the core stores and
 * hands out. The constructor is private, so save is the only way to make one, and each call to
 * save replaces the core's current AppInfo.
 */
package com.wellaza.sdk.core.bean;

import com.wellaza.sdk.core.DDSDKCore;

/**
 * The game's id, key and debug flag as DDApplication read them (ddParam.config or manifest
 * meta-data). The core holds the current one: DDSDKCore.getAppInfo().
 */
public class AppInfo {
    private final int appId;
    private final String appKey;
    private final boolean isDebug;

    private AppInfo(int appId, String appKey, boolean isDebug) {
        this.appId = appId;
        this.appKey = appKey;
        this.isDebug = isDebug;
    }

    public static void save(int appId, String appKey, boolean isDebug) {
        DDSDKCore.getInstance().setAppInfo(new AppInfo(appId, appKey, isDebug));
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isDebug() {
        return isDebug;
    }
}
