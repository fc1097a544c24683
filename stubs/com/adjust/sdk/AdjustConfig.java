/*
 * Stand-in for Adjust's AdjustConfig (the Adjust attribution SDK's start settings): app token,
 * environment ("sandbox" or "production", anything else is refused as Adjust refuses it), log level,
 * default tracker and the attribution listener.
 */
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    LogLevel logLevel;
    Boolean eventBufferingEnabled;
    String defaultTracker;
    OnAttributionChangedListener onAttributionChangedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context == null ? null : context.getApplicationContext();
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setEventBufferingEnabled(Boolean eventBufferingEnabled) {
        this.eventBufferingEnabled = eventBufferingEnabled;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }

    boolean isValid() {
        if (context == null) {
            Log.e(Adjust.TAG, "Missing context");
            return false;
        }
        if (appToken == null || appToken.isEmpty()) {
            Log.e(Adjust.TAG, "Missing App Token");
            return false;
        }
        if (!ENVIRONMENT_SANDBOX.equals(environment) && !ENVIRONMENT_PRODUCTION.equals(environment)) {
            Log.e(Adjust.TAG, "Unknown environment '" + environment + "'");
            return false;
        }
        return true;
    }
}
