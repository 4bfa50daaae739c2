package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.File;

/** Where downloaded wallpaper packs live: {@code <filesDir>/<subdir>}, one folder per package. */
public class AppDiskManagerBase {

    public static File getAppsDir(Context context, String subdir) {
        File dir = new File(context.getFilesDir(), subdir);
        dir.mkdirs();
        return dir;
    }
}
