/*
 * Static helpers for wallpaper packages and the device. They read and write UTF-8 text files, turn
 * full package names into short names or keys, check installed apps and network state, build store
 * and preview video URLs, open URLs, set system UI flags on a window and show the daily reward
 * chests dialog. None of the methods keep state between calls.
 */
package com.privolor.keyboard.theme.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.supercolor.reward.chests.RewardChestsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PackageNameUtils {
    private static final String LIVE_WALLPAPER_PREFIX = "com.privolor.livewallpaper.";

    /**
     * Returns null when the file is missing or reading fails. Otherwise it reads exactly
     * file.length() bytes, looping because one read may return fewer, and decodes them as UTF-8.
     */
    public static String readFile(String absPath) {
        File file = new File(absPath);
        if (!file.exists()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) read += in.read(bytes, read, bytes.length - read);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("PackageNameUtils", "readFile " + absPath, e);
            return null;
        }
    }

    /**
     * Creates or overwrites the file with the UTF-8 bytes of text; returns false, after logging,
     * if opening or writing fails.
     */
    public static boolean writeFile(String absPath, String text) {
        try (FileOutputStream out = new FileOutputStream(absPath)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e("PackageNameUtils", "writeFile " + absPath, e);
            return false;
        }
    }

    /** Analytics key of a wallpaper: its short name. */
    public static String toKey(String packageName) {
        return getShortnameFromFullPackageName(packageName);
    }

    public static void hideSystemUi(Window window) {
        // Sets these flags in place of any earlier ones, so the window goes fullscreen with
        // navigation hidden and content laid out behind both bars.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void setImmersive(Window window) {
        View decor = window.getDecorView();
        // ORs sticky immersive onto the current flags, so calling it after hideSystemUi keeps
        // those flags.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Part after {@code com.privolor.livewallpaper.}, else the last segment. */
    public static String getShortnameFromFullPackageName(String pkg) {
        // null gives "". A name without the prefix keeps its last segment, so a.b.c gives c; a
        // name with no dots, where lastIndexOf is -1, comes back whole.
        if (pkg == null) return "";
        if (pkg.startsWith(LIVE_WALLPAPER_PREFIX)) return pkg.substring(LIVE_WALLPAPER_PREFIX.length());
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    /** Keyboard-theme short name of a package. */
    public static String encodePackageName(String pkg) {
        // For example, a.b.c becomes a_b_c.
        return pkg.replace('.', '_');
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getStoreUrl(String pkg, String referrer) {
        String url = "https://play.google.com/store/apps/details?id=" + pkg;
        // Uri.encode percent-encodes the referrer, so any & or = signs in it stay inside the
        // parameter; a null referrer leaves the parameter off.
        return referrer == null ? url : url + "&referrer=" + Uri.encode(referrer);
    }

    /** Opens the URL in the store app, else in any app that views it. */
    public static void openUrl(Context context, String url, String label) {
        Log.d("PackageNameUtils", "openUrl " + label + " " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A copy carries the store package, so the original intent, which has no package, can
            // serve as the fallback to any viewer; if both fail, the error is only logged.
            context.startActivity(new Intent(intent).setPackage("com.android.vending"));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                Log.e("PackageNameUtils", "openUrl", e2);
            }
        }
    }

    public static String getPreviewVideoUrl(Context context, String shortname) {
        return CdnUrls.getBaseUrl(context) + "videos/" + shortname + ".mp4";
    }

    public static String getVideoUri(Context context, String videoPackageName) {
        return getPreviewVideoUrl(context, videoPackageName);
    }

    public static boolean canPlayVideoPreview(Context context) {
        // The context is ignored; only API level 21 or higher counts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network yields false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getInstalledAppsCount(Context context) {
        return context.getPackageManager().getInstalledPackages(0).size();
    }

    public static void showDailyRewardDialog(FragmentManager fm) {
        new RewardChestsDialog().show(fm, "RewardChestsDialog");
    }
}
