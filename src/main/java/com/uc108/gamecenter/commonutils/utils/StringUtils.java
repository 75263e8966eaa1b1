/*
 * Formats counts and strips letters for display. getShowText picks 万 or 亿 by size and divides with
 * BigDecimal, so cutting to one decimal is exact with no floating-point error.
 */
package com.uc108.gamecenter.commonutils.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Text forms of values shown to the user.
 */
public class StringUtils {

    /**
     * A count as shown in lists: below 10000 as it is, then in 万 (ten thousands) and 亿 (hundred
     * millions) with one decimal, cut not rounded and without a trailing ".0": 123456 gives "12.3万".
     */
    public static String getShowText(long number) {
        if (Math.abs(number) < 10000) {
            return String.valueOf(number);
        }
        // Negative numbers pick their unit by absolute value and keep their sign: -12345 gives
        // "-1.2万".
        long unit = Math.abs(number) < 100000000L ? 10000 : 100000000L;
        String text = BigDecimal.valueOf(number).divide(BigDecimal.valueOf(unit), 1, RoundingMode.DOWN)
                .stripTrailingZeros().toPlainString();
        return text + (unit == 10000 ? "万" : "亿");
    }

    /**
     * The text without its Latin letters (a server message "Error:好友已满" gives ":好友已满").
     */
    public static String removeLetters(String text) {
        return text == null ? "" : text.replaceAll("[A-Za-z]", "");
    }
}
