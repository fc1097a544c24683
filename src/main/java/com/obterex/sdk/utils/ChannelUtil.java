/*
 * Reads string values from the application's own manifest meta-data, each with a caller-supplied
 * default. getChannel and getAdjustKey only choose the key and the default, then pass both to the
 * single lookup in getMetaData.
 */
package com.obterex.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The build's channel values, read from the application's manifest meta-data:
 * "channel" (the sub-channel name) and "adjust_key" (the Adjust default tracker token).
 */
public class ChannelUtil {
    /**
     * Meta-data key names as they must appear in the manifest's application element.
     */
    private static final String META_CHANNEL = "channel";
    private static final String META_ADJUST_KEY = "adjust_key";

    /**
     * The channel, or "" when the manifest names none.
     */
    public static String getChannel(Context context) {
        return getChannel(context, "");
    }

    public static String getChannel(Context context, String defaultChannel) {
        return getMetaData(context, META_CHANNEL, defaultChannel);
    }

    public static String getAdjustKey(Context context, String defaultKey) {
        return getMetaData(context, META_ADJUST_KEY, defaultKey);
    }

    /**
     * A value aapt stored as a number or boolean is returned as its text.
     */
    private static String getMetaData(Context context, String key, String defaultValue) {
        // A null context skips the package manager and gives the default, so callers need no null
        // check of their own.
        if (context == null) {
            return defaultValue;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing meta-data bundle and an absent key both fall through to the default below,
            // as does a key whose value is null.
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup only prints the trace, and control continues to return the default.
            e.printStackTrace();
        }
        return defaultValue;
    }
}
