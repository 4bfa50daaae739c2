/*
 * Package names of the keyboard app and the live wallpaper app.
 */
package com.privolor.keyboard.theme.utils;

public class AppConstants {
    public static final String KEYBOARD_PACKAGE_NAME = "com.privolor.keyboard";
    public static final String LIVE_WALLPAPER_PACKAGE = "com.privolor.livewallpaper";
}
