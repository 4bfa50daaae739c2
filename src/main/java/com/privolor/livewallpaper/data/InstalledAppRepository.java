/*
 * Rebuilds the AppManager map from the downloaded themes folder. Each folder whose name starts
 * with the wallpaper package prefix and holds files becomes a LiveWallpaper, keyed by folder name,
 * with the prefix stripped for its short name. setContext must run before fetchInstalledApps,
 * which reads the stored application context.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;
import android.util.Log;

import java.io.File;

/** Reads the downloaded packs from disk into {@link AppManager}, synchronously. */
public class InstalledAppRepository {

    private static final String PREFIX = "com.privolor.livewallpaper.";
    private static final InstalledAppRepository INSTANCE = new InstalledAppRepository();
    private Context context;

    public static InstalledAppRepository get() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void fetchInstalledApps(String reason) {
        Log.d("InstalledAppRepository", "fetchInstalledApps - " + reason);
        AppManager manager = AppManager.getInstance(context);
        // Cleared first, so packs deleted from disk drop out of the map.
        manager.apps.clear();
        File[] dirs = AppDiskManagerBase.getAppsDir(context, "downloadedThemes/").listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            if (dir.getName().startsWith(PREFIX) && AppDiskManager.appResourcesExist(context, dir.getName(), null)) {
                manager.apps.put(dir.getName(), new LiveWallpaper(dir.getName().substring(PREFIX.length()), dir.getAbsolutePath()));
            }
        }
    }
}
