/*
 * Reads and writes the caller-screen keys in the multiprocess preferences, so the app's other
 * processes see them. Each setter opens its own editor and applies one value asynchronously.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;

/**
 * Caller-screen theme settings, kept in the multiprocess store the caller screen reads.
 */
public class CallerThemePrefs {

    static final String KEY_SELECTED_THEME = "caller_selected_theme";
    static final String KEY_ACTIVATION_PENDING = "caller_activation_pending";
    static final String KEY_ENABLED = "caller_theme_enabled";
    static final String KEY_ACTIVATED = "caller_theme_activated";

    public static String getSelectedTheme(Context context) {
        // An unset theme reads as the empty string, not null.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(KEY_SELECTED_THEME, "");
    }

    public static void setSelectedTheme(Context context, String theme) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putString(KEY_SELECTED_THEME, theme);
        editor.apply();
    }

    public static void setActivationPending(Context context, boolean pending) {
        // Each setter makes its own apply call, so setting several flags is not one atomic change.
        putBoolean(context, KEY_ACTIVATION_PENDING, pending);
    }

    public static void setCallerThemeEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_ENABLED, enabled);
    }

    public static void setThemeActivated(Context context, boolean activated) {
        putBoolean(context, KEY_ACTIVATED, activated);
    }

    /**
     * Shared by the three boolean setters, which differ only in the key.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
