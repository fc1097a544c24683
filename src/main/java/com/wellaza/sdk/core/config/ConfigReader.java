/*
 * Base for a channel's source of init config, built with a Context it can read from. The core and
 * its collectors ask it for the parsed JSON each time they need settings.
 */
package com.wellaza.sdk.core.config;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads a channel's init config: the settings the core and its parts need beyond the app id and
 * key ("share" for DDShareSDK, "bi" for BiTraceManager). The core keeps the channel's reader
 * (DDSDKCore.mConfigReader) from ddOpenInit on.
 */
public abstract class ConfigReader {
    protected Context mContext;

    public ConfigReader(Context context) {
        mContext = context;
    }

    /**
     * @return the init config, or null when the channel has none or it cannot be read
     */
    public abstract JSONObject getInitConfig();
}
