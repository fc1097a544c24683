/*
 * Validates an identity number in steps. The length picks the format, a digit pattern filters the
 * characters, and then the birth date is checked. For 18 characters, the check digit is also
 * recomputed and must equal the last one.
 */
package com.obterex.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a PRC resident identity number (GB 11643): 18 characters, a six-digit area code, the
 * birth date yyyyMMdd, a three-digit sequence and the check digit (0-9 or X), or the old 15-digit
 * form with the date as yyMMdd (19yy) and no check digit.
 */
public class idCardUtil {
    /**
     * One weight for each of the first 17 positions, paired by index in getCheckCode.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11, so it must keep its 11 entries in this order.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isIdcard(String idCard) {
        if (idCard == null) {
            return false;
        }
        if (idCard.length() == 18) {
            // Only the last character may be X, in either case. A lower-case x is upper-cased
            // before the comparison below.
            if (!idCard.substring(0, 17).matches("\\d{17}") || !idCard.substring(17).matches("[0-9Xx]")) {
                return false;
            }
            return isBirthDate(idCard.substring(6, 14))
                    && Character.toUpperCase(idCard.charAt(17)) == getCheckCode(idCard.substring(0, 17));
        } else if (idCard.length() == 15) {
            if (!idCard.matches("\\d{15}")) {
                return false;
            }
            // The old form has no century, so 19 is put in front: yyMMdd 850312 is checked as
            // 19850312.
            return isBirthDate("19" + idCard.substring(6, 12));
        }
        return false;
    }

    /**
     * The check digit of the first 17 digits: the weighted sum mod 11 picks it from CHECK_CODES.
     */
    private static char getCheckCode(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Example: the digits 12345678901234567 give 7 + 18 + 30 + 20 + … + 14 = 368, and 368
            // % 11 = 5 picks '7'.
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11];
    }

    /**
     * A real calendar day (no 20230230) from 1900-01-01 up to today.
     */
    private static boolean isBirthDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects 20230230 instead of rolling it over to a day in March.
        format.setLenient(false);
        try {
            Date birth = format.parse(yyyyMMdd);
            Date earliest = format.parse("19000101");
            // Both ends are inclusive. Today parses to midnight, so a birth date of today passes.
            return !birth.before(earliest) && !birth.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
