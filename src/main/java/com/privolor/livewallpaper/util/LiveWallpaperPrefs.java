package com.privolor.livewallpaper.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings the wallpaper services read: which pack to draw and from where. */
public class LiveWallpaperPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("livewallpaper_prefs", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit().putString(key, value);
        // Any key starting with "wallpaper_disk_path" also sets alternate_next. The exact key sets
        // it true, and a longer key with that prefix sets it false.
        if (key.startsWith("wallpaper_disk_path")) {
            editor.putBoolean("alternate_next", key.equals("wallpaper_disk_path"));
        }
        // The value and the flag are written in one asynchronous commit.
        editor.apply();
    }

    /** Applies alternate between the two wallpaper services, so the chooser always offers a service that is not the current one. */
    public static boolean isAlternateWallpaper(Context context) {
        return prefs(context).getBoolean("alternate_next", false);
    }
}
