/*
 * Treats null and the zero-length string as empty, and nothing else.
 */
package com.privolor.keyboard.theme.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
