/*
 * Shortens text for display by cutting it at a given length and marking the cut.
 */
package com.ct108.download.util;

/**
 * String helpers.
 */
public class StringUtil {

    /** The first {@code length} characters, followed by "..." when the text was longer. */
    public static String getStringWithLength(String text, int length) {
        // Null is returned as it is, and text of exactly length characters is not cut. Example:
        // ("abcdef", 4) gives "abcd...", seven characters.
        if (text == null || text.length() <= length) {
            return text;
        }
        return text.substring(0, length) + "...";
    }
}
