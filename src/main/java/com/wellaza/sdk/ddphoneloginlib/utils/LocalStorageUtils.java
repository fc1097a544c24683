/*
 * Forwards save, retrieve, wipe and writeObject to the core store with the same keys. Values
 * written here are therefore the same entries the core and the other layers read. Typed retrieves
 * and readObject are not offered here; callers use the core class for those.
 */
package com.wellaza.sdk.ddphoneloginlib.utils;

import java.io.Serializable;

/**
 * The phone-login library's view of the app's one local store
 * (com.wellaza.sdk.core.util.LocalStorageUtils).
 */
public class LocalStorageUtils {

    public static void save(String key, String value) {
        com.wellaza.sdk.core.util.LocalStorageUtils.save(key, value);
    }

    public static String retrieve(String key, String defaultValue) {
        return com.wellaza.sdk.core.util.LocalStorageUtils.retrieve(key, defaultValue);
    }

    public static void wipe(String key) {
        com.wellaza.sdk.core.util.LocalStorageUtils.wipe(key);
    }

    public static void writeObject(String key, Serializable object) {
        com.wellaza.sdk.core.util.LocalStorageUtils.writeObject(key, object);
    }
}
