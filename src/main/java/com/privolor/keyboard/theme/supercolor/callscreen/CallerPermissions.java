/*
 * Checks and requests what the caller screen needs: drawing over other apps, plus three runtime
 * permissions for phone state, call log and contacts, which must all be granted.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * What the caller screen needs: drawing over other apps and the runtime permissions to know who calls.
 */
public class CallerPermissions {

    static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS
    };

    public static boolean hasOverlayPermission(Context context) {
        // Before Android 6.0 the overlay permission is granted at install, so only newer versions
        // ask Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasRequiredPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Fragment fragment, int requestCode) {
        // Requesting through the fragment sends the result to that fragment's
        // onRequestPermissionsResult with requestCode.
        fragment.requestPermissions(PERMISSIONS, requestCode);
    }

    public static void onOverlaySettingsOpened(Context context) {
        // Only logs the package name; nothing else changes.
        Log.d("CallerPermissions", "overlay settings opened for " + context.getPackageName());
    }
}
