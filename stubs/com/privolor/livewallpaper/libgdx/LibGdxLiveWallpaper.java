// Stand-in for the LibGDX live wallpaper service LibGdxLiveWallpaper (declared in the manifest, named by WallpaperHelper);
// the engine is not rebuilt: a plain WallpaperService whose engine draws nothing.
package com.privolor.livewallpaper.libgdx;

import android.service.wallpaper.WallpaperService;

public class LibGdxLiveWallpaper extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }
}
