/*
 * Stores a split name and a split variant as strings in a separate multiprocess preference file
 * named "settings_dev" rather than the default one. The getters return an empty string when
 * nothing has been stored. The setters each write one key through an editor and apply it.
 */
package com.privolor.keyboard.theme.supercolor.paths;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;

public class SplitSettings {

    /**
     * Every accessor opens the store through this helper, so all four methods read and write the
     * same named file.
     */
    private static MultiprocessPreferences.MultiprocessSharedPreferences getSettingsPrefs(Context context) {
        return MultiprocessPreferences.getSharedPreferences(context, "settings_dev");
    }

    public static String getSplitName(Context context) {
        return getSettingsPrefs(context).getString("split_name", "");
    }

    public static String getSplitVariant(Context context) {
        return getSettingsPrefs(context).getString("split_variant", "");
    }

    public static void setSplitName(Context context, String value) {
        MultiprocessPreferences.Editor editor = getSettingsPrefs(context).edit();
        editor.putString("split_name", value);
        editor.apply();
    }

    public static void setSplitVariant(Context context, String value) {
        MultiprocessPreferences.Editor editor = getSettingsPrefs(context).edit();
        editor.putString("split_variant", value);
        editor.apply();
    }


}
