/*
 * Wraps one private SharedPreferences file, reached through the core's context, and stores every
 * value as a string. Numbers and booleans are converted with String.valueOf on save and parsed
 * back on retrieve, and objects go through Java serialization and Base64. Writes use apply, so
 * they land in memory at once and reach disk in the background. Every call goes through getStore,
 * so the core must hold a context before any method here is used.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wellaza.sdk.core.DDSDKCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The one local store of the app (a SharedPreferences file of the application). The core, the
 * obterex SDK and the phone-login library all keep their keys here, so a key written by one layer
 * is read by another. Every value is kept as text, so a key can be read with any of the
 * retrieve methods whatever type it was saved with; objects are kept as serialized Base64.
 */
public class LocalStorageUtils {
    private static final String STORE_NAME = "dd_sdk_local_storage";

    /**
     * Looked up on each call rather than cached; Android hands back the same SharedPreferences
     * instance for the same name within a process.
     */
    private static SharedPreferences getStore() {
        return DDSDKCore.getInstance().getContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        // With apply, a retrieve made right after sees the new value, but a disk write failure is
        // never reported to the caller.
        getStore().edit().putString(key, value).apply();
    }

    public static void save(String key, boolean value) {
        save(key, String.valueOf(value));
    }

    public static void save(String key, int value) {
        save(key, String.valueOf(value));
    }

    public static void save(String key, long value) {
        save(key, String.valueOf(value));
    }

    public static String retrieve(String key, String defaultValue) {
        return getStore().getString(key, defaultValue);
    }

    public static int retrieveInteger(String key, int defaultValue) {
        String value = retrieve(key, null);
        try {
            // Text that is not a decimal int falls back to defaultValue. Examples are "12.5", or a
            // long saved beyond int range such as "3000000000".
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long retrieveLong(String key, long defaultValue) {
        String value = retrieve(key, null);
        try {
            // A value saved with save(key, true) is stored as "true", so it reads back here as
            // defaultValue.
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean retrieveBoolean(String key, boolean defaultValue) {
        String value = retrieve(key, null);
        // parseBoolean is true only for "true", in any letter case; any other stored text, e.g.
        // "1", reads as false rather than defaultValue.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static void wipe(String key) {
        // Once the key is removed, every retrieve method returns its defaultValue for it again.
        getStore().edit().remove(key).apply();
    }

    public static void writeObject(String key, Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole object graph must be Serializable. On any failure the error is printed and
            // nothing is saved, so an earlier value under key stays in place.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream, so bytes holds the complete serialized form
            // before it is encoded.
            out.close();
            // NO_WRAP keeps the text on one line, and readObject decodes with the same flag.
            save(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the stored object, or null when nothing is stored or it cannot be read back
     */
    public static Object readObject(String key) {
        String value = retrieve(key, null);
        if (value == null) {
            return null;
        }
        try {
            // Text that is not Base64, or a stored class that no longer matches, lands in the
            // catch below and yields null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
