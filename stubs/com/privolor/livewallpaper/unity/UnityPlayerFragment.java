// Stand-in for the Unity player's preview fragment (reached by class name from WallpaperPreviewFragment);
// the engine is not rebuilt: this shows the wallpaper's preview image (as the LibGDX stand-in) and keeps the toggles.
package com.privolor.livewallpaper.unity;

import com.privolor.livewallpaper.libgdx.LibgdxPreviewFragment;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewToggles;

public class UnityPlayerFragment extends LibgdxPreviewFragment implements WallpaperPreviewToggles {

    public boolean threeD, touchVfx, backgroundVfx;

    @Override
    public void set3DModeEnabled(boolean enabled) {
        threeD = enabled;
    }

    @Override
    public void setTouchVfxEnabled(boolean enabled) {
        touchVfx = enabled;
    }

    @Override
    public void setBackgroundVfxEnabled(boolean enabled) {
        backgroundVfx = enabled;
    }
}
