package com.privolor.keyboard.theme.supercolor.helper;

/**
 * Name of this app's keyboard theme, as the preview URLs know it.
 */
public class ThemeHelper {

    public static String getThemeName() {
        return ThemeUtils.getEncodedPackageName();
    }
}
