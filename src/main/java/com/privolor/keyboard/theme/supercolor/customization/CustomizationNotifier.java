/*
 * Sends one broadcast, restricted to the keyboard package, carrying this app's package name, the
 * custom flag, and the chosen font and sound. The choices are read from the customization
 * preferences at call time.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.privolor.keyboard.theme.utils.AppConstants;

/**
 * Tells the Wave keyboard that the font / sound choice (prefs file {@code pref_custom_selections}) changed.
 */
public class CustomizationNotifier {

    public static final String ACTION_CUSTOMIZATION_CHANGED = "com.privolor.keyboard.theme.CUSTOMIZATION_CHANGED";

    public static void notifyChanged(Context context, boolean custom) {
        SharedPreferences prefs = FragmentCustomization.getPrefs(context);
        Intent intent = new Intent(ACTION_CUSTOMIZATION_CHANGED);
        // setPackage limits delivery to receivers in that package.
        intent.setPackage(AppConstants.KEYBOARD_PACKAGE_NAME);
        intent.putExtra("theme", context.getPackageName());
        intent.putExtra("custom", custom);
        // A selection that was never made is sent as a null extra.
        intent.putExtra("font", prefs.getString("font.settings.custom.selection", null));
        intent.putExtra("sound", prefs.getString("sound.settings.custom.selection", null));
        context.sendBroadcast(intent);
    }
}
