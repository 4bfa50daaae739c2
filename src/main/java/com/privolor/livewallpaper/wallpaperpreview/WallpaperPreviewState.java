/*
 * Plain holder for the preview's effect name and its feature, premium and unlock flags.
 */
package com.privolor.livewallpaper.wallpaperpreview;

public class WallpaperPreviewState {

    String effectName;

    boolean threeDEnabled,
            vfxTouchEnabled,
            vfxBgEnabled,
            allFeaturesEnabled,
            premium,
            unlocked;
}
