/*
 * Device facts and small helpers for the SDK. The app's version name and the Android ID are passed
 * straight to the core's DeviceUtils. The MD5 digest and the random UUID are computed here.
 */
package com.obterex.sdk.utils;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The obterex SDK's device facts; the device and package lookups are the core's
 * (com.wellaza.sdk.core.util.DeviceUtils).
 */
public class DeviceUtils {

    public static String getGameVersionName(Context context) {
        return com.wellaza.sdk.core.util.DeviceUtils.getGameVersionName(context);
    }

    public static String getAndroidId(Context context) {
        return com.wellaza.sdk.core.util.DeviceUtils.getAndroidId(context);
    }

    /**
     * Lower-case hex MD5 of the text (UTF-8), 32 characters.
     */
    public static String md5(String text) {
        try {
            // text must not be null, because getBytes is called on it.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so the %032x padding keeps the length at 32. A
            // digest starting with byte 0x0a would otherwise print only 31 characters. Signum 1
            // keeps the value positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new RuntimeException(e);
        }
    }

    public static String createUuid() {
        // A random UUID: 36 characters with hyphens.
        return UUID.randomUUID().toString();
    }
}
