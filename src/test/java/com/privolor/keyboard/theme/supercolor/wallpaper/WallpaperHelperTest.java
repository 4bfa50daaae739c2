/*
 * Calls WallpaperHelper.applyPackage on a bare Activity. With the pack folder on disk it must
 * start the live-wallpaper change intent for LibGdxLiveWallpaper and store the folder path in the
 * wallpaper's preferences; with no folder it must start nothing and show a toast.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Apply of a downloaded pack: the live wallpaper chooser for the app's wallpaper service, told where the pack is; a pack not on disk is not applied. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHelperTest {

    @Test
    public void applyPackageStartsTheChooserForTheDownloadedPack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The pack sits under files/downloadedThemes in a folder named by the package name ending
        // in the short name rain.
        File pack = new File(activity.getFilesDir(), "downloadedThemes/com.privolor.livewallpaper.rain");
        // mkdirs returns false when the folder already exists, so the assert also checks that the
        // files dir starts empty.
        assertTrue(pack.mkdirs() && new File(pack, "wallpaper.jpg").createNewFile());

        WallpaperHelper.applyPackage(activity, "rain");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The component names the wallpaper service that will draw the pack.
        ComponentName component = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals("com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper", component.getClassName());
        // The pack's absolute path is handed over through livewallpaper_prefs under
        // wallpaper_disk_path.
        assertEquals(pack.getAbsolutePath(), activity.getSharedPreferences("livewallpaper_prefs", Context.MODE_PRIVATE)
                .getString("wallpaper_disk_path", null));
    }

    @Test
    public void applyPackageOfAPackNotOnDiskStartsNothingAndSaysSo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WallpaperHelper.applyPackage(activity, "missing");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Wallpaper not found. Please download it again.", ShadowToast.getTextOfLatestToast());
    }
}
