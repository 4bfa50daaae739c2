package com.privolor.livewallpaper.wallpaperpreview;

/** One tile of an effect list. {@code downloaded} holds "locked" (VfxLockManager.isVfxLocked). */
public class EffectItem {
    public boolean selected;
    public boolean downloaded;
    public String iconUrl;
    public boolean none;
}
