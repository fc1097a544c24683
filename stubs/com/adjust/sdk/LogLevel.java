/*
 * Stand-in for Adjust's LogLevel (the Adjust attribution SDK's log level): VERBOSE logs everything the
 * Adjust stand-in does.
 */
package com.adjust.sdk;

import android.util.Log;

public enum LogLevel {
    /**
     * Only VERBOSE here; Adjust also has INFO, SUPPRESS and others.
     */
    VERBOSE(Log.VERBOSE);

    final int androidLogLevel;

    LogLevel(int androidLogLevel) {
        this.androidLogLevel = androidLogLevel;
    }
}
