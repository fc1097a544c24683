/*
 * Gathers device and install facts for requests, and checks login-window input against fixed or
 * channel-given patterns. Most lookups catch their failure and return a neutral value ("", 0 or
 * null) instead of throwing, so callers must handle those values. getDistinctId keeps its id in
 * LocalStorageUtils under one key, so the id lasts as long as that store does.
 * getSystemAvaialbeMemorySize takes its Context from DDSDKCore rather than from a parameter, so
 * the core must already hold one.
 */
package com.wellaza.sdk.core.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.wellaza.sdk.core.DDSDKCore;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Facts about the device and the installed game, and the input checks of the login windows.
 */
public class DeviceUtils {
    private static final String KEY_DISTINCT_ID = "sdk_distinct_id";
    /**
     * Used when the channel config gives no mobile number pattern: an 11-digit mainland number.
     */
    private static final String DEFAULT_MOBILE_PATTERN = "^1[3-9]\\d{9}$";
    private static final String EMAIL_PATTERN = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
    /**
     * 6 to 20 characters without blanks.
     */
    private static final String PASSWORD_PATTERN = "^\\S{6,20}$";

    /**
     * Looks up this app's own package; flags choose extra data, such as the signatures used below.
     */
    private static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    public static String getGameVersionName(Context context) {
        try {
            return getPackageInfo(context, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getGameVersionCode(Context context) {
        try {
            return getPackageInfo(context, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static long getFirstInstallTime(Context context) {
        try {
            return getPackageInfo(context, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * "" where the system has none (some emulators).
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * The IMEI, or null without READ_PHONE_STATE or where the system no longer gives it out.
     */
    public static String getDeviceId(Context context) {
        // Context.checkSelfPermission exists from API 23 on, so this path assumes that level or
        // higher.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An id for this installation, made once and kept in the local store.
     */
    public static String getDistinctId(Context context) {
        // The null default means a first run finds nothing, and the empty check below then creates
        // the id.
        String distinctId = LocalStorageUtils.retrieve(KEY_DISTINCT_ID, null);
        if (TextUtils.isEmpty(distinctId)) {
            distinctId = UUID.randomUUID().toString();
            // Saved before returning, so later calls get the same UUID instead of a new one.
            LocalStorageUtils.save(KEY_DISTINCT_ID, distinctId);
        }
        return distinctId;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * For example "zh_CN", or "zh" when the locale has no country.
     */
    public static String getLanguage(Locale locale) {
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Memory still available to apps, in MB, or null when the system does not tell.
     */
    public static String getSystemAvaialbeMemorySize() {
        ActivityManager manager = (ActivityManager) DDSDKCore.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        // Integer division drops the remainder, so 1,572,864,000 bytes become "1500".
        return String.valueOf(memoryInfo.availMem / (1024 * 1024));
    }

    /**
     * The first IPv4 address of an interface other than loopback, or "" without one.
     */
    public static String getIPAddress(Context context) {
        try {
            // getNetworkInterfaces may return null when there are none; Collections.list then
            // throws, and the catch returns "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The system's interface order decides which address wins when several are up;
                    // IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @param pattern the channel's pattern for mobile numbers; empty or null uses the default
     */
    public static boolean isChinaPhoneLegal(String pattern, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // String.matches must match the whole number, so a channel pattern needs no anchors to
        // reject extra characters.
        return phone.matches(TextUtils.isEmpty(pattern) ? DEFAULT_MOBILE_PATTERN : pattern);
    }

    public static boolean isEmailAddress(String email) {
        return !TextUtils.isEmpty(email) && email.matches(EMAIL_PATTERN);
    }

    /**
     * Any character that is not a blank counts, so 5 or 21 characters fail and symbols are
     * allowed.
     */
    public static boolean isMobilePassword(String password) {
        return !TextUtils.isEmpty(password) && password.matches(PASSWORD_PATTERN);
    }

    /**
     * SHA-1 of the app's signing certificate, upper-case hex pairs joined by ':'.
     */
    public static String getSHA1Signature(Activity activity) {
        String hex = getSignatureDigest(activity, "SHA1");
        if (hex == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Steps two hex digits at a time: "ab12cd" becomes "ab:12:cd", and the upper-casing below
        // gives "AB:12:CD".
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * MD5 of the app's signing certificate, lower-case hex.
     */
    public static String getSignMd5Str(Activity activity) {
        return getSignatureDigest(activity, "MD5");
    }

    private static String getSignatureDigest(Context context, String algorithm) {
        try {
            PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            // Only the first certificate is hashed; with several signers the others are ignored.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Formatting a Byte with %02x prints its unsigned value, so negative bytes still
                // give two digits, e.g. (byte) -1 gives "ff".
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
