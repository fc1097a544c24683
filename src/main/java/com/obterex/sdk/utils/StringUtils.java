/*
 * Masks mobile numbers for display.
 */
package com.obterex.sdk.utils;

public class StringUtils {

    /**
     * Hides the middle four digits of an 11-digit mobile number: "13812345678" gives
     * "138****5678". Anything else is returned unchanged.
     */
    public static String maskPhoneNumber(String phone) {
        // The pattern needs exactly 11 digits from start to end, so "138-1234-5678" stays as it
        // is. phone must not be null.
        return phone.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2");
    }
}
