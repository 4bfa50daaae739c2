/*
 * Receives on/off switches for 3D mode, touch effects and background effects.
 */
package com.privolor.livewallpaper.wallpaperpreview;

public interface WallpaperPreviewToggles {
    void set3DModeEnabled(boolean enabled);
    void setTouchVfxEnabled(boolean enabled);
    void setBackgroundVfxEnabled(boolean enabled);
}
