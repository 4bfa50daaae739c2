package com.privolor.livewallpaper.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The wallpaper packs known on disk, by full package name; filled by {@link InstalledAppRepository}. */
public class AppManager {

    private static AppManager instance;
    final Map<String, LiveWallpaper> apps = new HashMap<>();

    public static synchronized AppManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public LiveWallpaper getAppByPackageName(String fullPackageName) {
        return apps.get(fullPackageName);
    }
}
