package com.privolor.livewallpaper.wallpaperpreview;

/** One tile of an effect list; {@code locked} as VfxLockManager.isVfxLocked says. */
public class EffectItem {
    public boolean selected;
    public boolean locked;
    public String iconUrl;
    /**
     * Plain public fields with no checks, so selected, locked and none may all be set together.
     */
    public boolean none;
}
