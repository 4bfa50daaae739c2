/*
 * Answers app-level questions: the fixed package name and its encoded form, the premium app name
 * and video from the stored server config, and whether the installed keyboard app's version is
 * below 1.62.6. ConfigResponse.load supplies server values, and local string resources are used
 * when the config is empty. The version check reads the keyboard package's versionName and
 * compares it through AppVersion.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.PackageNameUtils;

public class ThemeUtils {
    private static String TAG = "ThemeUtils";

    /**
     * Hard-coded, so it stays the same whatever the running context's package is.
     */
    public static String getPackageName() {
        return "animated.wallpapers.future.clock.widget";
    }

    public static String getEncodedPackageName() {
        return PackageNameUtils.encodePackageName(getPackageName());
    }

    /**
     * When the config is empty, both branches of the ternary yield the same text, so the first
     * resource name is returned in effect.
     */
    public static String getPremiumAppName(Context context) {
        String name1 = context.getString(R.string.app_name_premium);

        String name2 = context.getString(R.string.app_name_premium2);

        ConfigResponse config = ConfigResponse.load(context);
        if (config.isEmpty()) {
            return name1.equals(name2) ? name2 : name1;
        }

        String serverValue = config.premium_app_name;
        // a server value pointing at this app itself falls back to the second name
        if (getPackageName().equals(serverValue)) {
            serverValue = name2;
        }

        // A null or empty server value is returned as it stands; the resource names are used only
        // when the whole config is empty.
        return serverValue;
    }

    public static String getVideoPackageName() {
        return getEncodedPackageName();
    }

    public static String getPremiumAppVideo(Context context) {
        ConfigResponse config = ConfigResponse.load(context);
        // Returns an empty string, never null, when there is no config or no video value.
        if (config != null && !TextUtils.isEmpty(config.premium_app_video)) {
            return config.premium_app_video;
        }
        return "";
    }


    /**
     * Returns false when the keyboard app is not installed or its version does not parse, because
     * an unparsed AppVersion never compares as older; for example, "1.61.9" gives true and
     * "1.62.6" gives false.
     */
    public static boolean isKeyboardVersionBelowMinimum(Context context) {
        AppVersion current = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(AppConstants.KEYBOARD_PACKAGE_NAME, 0);
            current = new AppVersion(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isKeyboardVersionBelowMinimum", e);
        }
        if (current==null) {
            return false;
        }
        return current.isOlderThan(new AppVersion("1.62.6"));
    }

}
