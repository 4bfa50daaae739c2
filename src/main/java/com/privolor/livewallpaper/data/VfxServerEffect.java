package com.privolor.livewallpaper.data;

/** One served effect: {"title": "snow", "premium": true, "icon": "icons/snow.png"} (icon relative to the VFX base). */
public class VfxServerEffect {
    private String title;
    private boolean premium;
    private String icon;
    private boolean none;

    public static VfxServerEffect NONE() {
        VfxServerEffect effect = new VfxServerEffect();
        effect.title = "none";
        effect.none = true;
        return effect;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isNone() {
        return none;
    }

    public String getVfxIconUrl() {
        return icon;
    }
}
