/*
 * Keeps process-wide settings in static fields: a string map that update merges into, read through
 * two fixed keys, and a passport endpoint set on its own. Nothing here is persisted, so the values
 * last only for the current process.
 */
package com.obterex.sdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings the game passes to ObterexSdk.install ("environment", "config_version") and the
 * passport endpoint the account module's config gives.
 */
public class RuntimeConstantsUtils {
    private static final String KEY_ENVIRONMENT = "environment";
    private static final String KEY_CONFIG_VERSION = "config_version";
    private static final String DEFAULT_ENVIRONMENT = "production";

    private static final Map<String, String> settings = new HashMap<>();
    private static String passportClientEndpoint = null;

    /**
     * Adds the settings to those already given; null changes nothing.
     */
    public static void update(Map<String, String> newSettings) {
        if (newSettings != null) {
            // putAll replaces the values of keys already present. A later map with environment set
            // to sandbox overrides an earlier production.
            settings.putAll(newSettings);
        }
    }

    /**
     * "production", "sandbox" or "development"; "production" when the game gave none.
     */
    public static String getEnvironment() {
        String environment = settings.get(KEY_ENVIRONMENT);
        // A key that is present with a null value reads like a missing one, so it also gives
        // production.
        return environment != null ? environment : DEFAULT_ENVIRONMENT;
    }

    /**
     * Null when the game gave none.
     */
    public static String getConfigVersion() {
        return settings.get(KEY_CONFIG_VERSION);
    }

    public static void setPassportClientEndpoint(String endpoint) {
        passportClientEndpoint = endpoint;
    }

    /**
     * The base URL of the passport server, without "/client_api.php"; null until the account
     * module is initialized with one.
     */
    public static String getPassportClientEndpoint() {
        return passportClientEndpoint;
    }
}
