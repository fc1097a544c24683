/*
 * Builds the text forms and HMAC-SHA256 signatures of outgoing requests. Both passport methods go
 * through one join, so the signed string and the body list the same pairs in the same order and
 * differ only by URL encoding. Signing never throws: hmacHex logs any failure and returns an empty
 * string, so a caller gets a blank signature rather than an exception.
 */
package com.wellaza.sdk.core.util;

import com.wellaza.sdk.core.DDSDKCore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request bodies and signatures.
 * <ul>
 * <li>Collector requests: signature = hex(HMAC-SHA256(key, tag + timestamp)).</li>
 * <li>Passport requests: the body is the parameters sorted by name, "name=value" joined with
 * "&amp;", names and values URL-encoded (UTF-8); the signature is
 * hex(HMAC-SHA256(app key, the same string with the values not encoded)). Null values are left
 * out of both.</li>
 * </ul>
 * Hex is lower case.
 */
public class CipherUtil {
    private static final String HMAC = "HmacSHA256";
    private static final String CHARSET = "UTF-8";

    /**
     * Tag and timestamp are concatenated with no separator; for example, tag "ab" and timestamp
     * "12" sign the string "ab12".
     */
    public static String makeSignature(String tag, String timestamp, String key) {
        return hmacHex(key, tag + timestamp);
    }

    /**
     * Signs the parameters with the game's app key.
     */
    public static String makeSignature(Map<String, ?> params) {
        // DDSDKCore must already hold app info, because the key is read on every call.
        return hmacHex(DDSDKCore.getInstance().getAppInfo().getAppKey(), join(params, false));
    }

    public static String paramFormat(Map<String, ?> params) {
        return join(params, true);
    }

    private static String join(Map<String, ?> params, boolean encode) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts by name whatever the caller's map order, so {b=2, a=1}
        // joins as a=1&b=2; a null key would make this copy throw.
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes before every pair but the first, so skipped null values leave no
            // stray "&".
            if (sb.length() > 0) {
                sb.append("&");
            }
            String value = String.valueOf(entry.getValue());
            sb.append(encode ? encode(entry.getKey()) : entry.getKey());
            sb.append("=");
            sb.append(encode ? encode(value) : value);
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, CHARSET);
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this should not run; it turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private static String hmacHex(String key, String data) {
        try {
            Mac mac = Mac.getInstance(HMAC);
            mac.init(new SecretKeySpec(key.getBytes(CHARSET), HMAC));
            byte[] digest = mac.doFinal(data.getBytes(CHARSET));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 keeps negative bytes from printing as sign-extended hex; the
                // 32-byte digest gives 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.e, null, "CipherUtil", "signature fail:" + e.getMessage());
            return "";
        }
    }
}
