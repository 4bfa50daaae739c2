/*
 * Static helpers that check whether the live wallpaper engine class and a wallpaper's on-disk
 * resources are present, and then hand a wallpaper to the system live wallpaper chooser.
 * applyPackage turns a short name into a full package name, looks the wallpaper up through
 * AppManager, refreshes the installed-app list once on a miss, and then calls launchLiveWallpaper.
 * That method writes the short name and path to LiveWallpaperPrefs before starting the chooser for
 * one of two engine components.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.privolor.keyboard.theme.utils.CrashReporter;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.data.AppManager;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.data.LiveWallpaper;

import com.privolor.livewallpaper.util.LiveWallpaperPrefs;

public class WallpaperHelper {
    /**
     * Checks if base livewallpaper module is installed
     * @return boolean
     */
    public static boolean isLibgdxInstalled() {
        // Presence is tested by loading the engine class by name. A ClassNotFoundException is only
        // logged, while any other exception is also sent to CrashReporter. Both cases leave the
        // result false.
        boolean result = false;

        try {
            Class.forName("com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper");
            result = true;

        } catch (ClassNotFoundException ex) {
            Log.e("WallpaperHelper", "isLibgdxModuleInstalled - ClassNotFoundException", ex);
        } catch (Exception ex) {
            Log.e("WallpaperHelper", "isLibgdxModuleInstalled", ex);
            CrashReporter.logException(ex);
        }

        return result;
    }

    public static boolean isWallpaperAvailable(Context context, String shortname) {
        // A null or empty short name returns false without checking the disk.
        if(StringUtils.isEmpty(shortname)) {
            return false;
        }
        final String packname = "com.privolor.livewallpaper." + shortname;
        return AppDiskManager.appResourcesExist(context, packname, shortname);
    }

    /**
     * Launches live wallpaper
     */
    public static void launchLiveWallpaper(Activity activity, LiveWallpaper app) {

        // Without the engine class, the user sees a long toast and nothing is written to the
        // preferences.
        if (!isLibgdxInstalled()) {
            Log.w("WallpaperHelper", "onLaunchDiskWallpaper - Libgdx is missing or an error occurred. Skipping");
            Toast.makeText(activity, "Wallpaper module missing. Please restart and try again.", Toast.LENGTH_LONG).show();
            return;
        }

        Log.d("WallpaperHelper", "onLaunchDiskWallpaper");
        String path = app.getPath();
        LiveWallpaperPrefs.putString(activity, "wallpaper_shortname", app.shortName);
        // The alternate flag chooses both the preference key the path is written under and the
        // component handed to the chooser. The request codes 4321 and 1234 let the activity's
        // onActivityResult tell the two launches apart.
        if(LiveWallpaperPrefs.isAlternateWallpaper(activity)) {
            Log.d("WallpaperHelper", "launching LibGdxLiveWallpaperAlternate ");
            LiveWallpaperPrefs.putString(activity, "wallpaper_disk_path_alternate", path);
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, "com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaperAlternate"));
            try {
                // If no activity handles ACTION_CHANGE_LIVE_WALLPAPER, the exception is reported
                // and a short toast is shown. The preferences written above stay in place.
                activity.startActivityForResult(intent, 4321);
            } catch (ActivityNotFoundException ex) {
                CrashReporter.logException(ex);
                Toast.makeText(activity, "Live wallpaper not supported", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d("WallpaperHelper", "launching LibGdxLiveWallpaper ");
            LiveWallpaperPrefs.putString(activity, "wallpaper_disk_path", path);
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, "com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper"));
            try {
                activity.startActivityForResult(intent, 1234);
            } catch (ActivityNotFoundException ex) {
                CrashReporter.logException(ex);
                Toast.makeText(activity, "Live wallpaper not supported", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void applyPackage(Activity activity, String shortname) {
        String packname = "com.privolor.livewallpaper." + shortname;

        LiveWallpaper lw = AppManager.getInstance(activity).getAppByPackageName(packname);
        // On a miss, the repository is given this activity as context and asked to fetch installed
        // apps, then the lookup runs once more. The second lookup can only succeed if that fetch
        // has updated AppManager by the time it returns.
        if(lw == null) {
            InstalledAppRepository.get().setContext(activity);
            InstalledAppRepository.get().fetchInstalledApps("on apply package");

            lw = AppManager.getInstance(activity).getAppByPackageName(packname);
        }
        if(lw == null) {
            Toast.makeText(activity, "Wallpaper not found. Please download it again.", Toast.LENGTH_LONG).show();
            return;
        }
        WallpaperHelper.launchLiveWallpaper(activity, lw);
    }

}
