package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.File;

public class AppDiskManager extends AppDiskManagerBase {

    /** True when the pack of {@code packageName} has been downloaded and unpacked. */
    public static boolean appResourcesExist(Context context, String packageName, String shortname) {
        String[] files = new File(getAppsDir(context, "downloadedThemes/"), packageName).list();
        return files != null && files.length > 0;
    }
}
