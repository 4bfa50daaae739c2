/*
 * Holds the ad configuration shared by the app, created once from a fluent builder when the class
 * loads. buildDefaults runs through preset versions that differ in their startup, fullscreen and
 * fill flags and in the string resources that label each interstitial placement, then returns the
 * last preset. The built object exposes only the enabled flag; the builder's other values are set
 * but not copied into it.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import animated.wallpapers.future.clock.widget.R;

public class AdConfig {
    /**
     * True only when the builder's setEnabled(true) was called, because builder booleans start out
     * false.
     */
    public boolean enabled;
    /**
     * Built during class initialization, so every getInstance call returns this same object.
     */
    public static final AdConfig defaults = buildDefaults();

    private static AdConfig buildDefaults(){
        // Several configuration versions are built; only the last one (v4) is kept.
        AdConfig.builder().setVersion("v0").setEnabled(true).setShowOnStartup(false).setFullscreenFill(false).setFullscreen(false)
                .setStartupTextRes(R.string.admob_native_disabled).setFillTextRes(R.string.admob_native_disabled)
                .setCustomizationTextRes(R.string.new_ads_admob_interstitial_customization)
                .setSetWallpaperTextRes(R.string.new_ads_admob_interstitial_set_wallpaper)
                .setMoreThemesTextRes(R.string.new_ads_admob_interstitial_more_themes)
                .setPremiumAppTextRes(R.string.new_ads_admob_interstitial_premium_app)
                .build();

        AdConfig.builder().setVersion("v1").setShowOnStartup(false).setFullscreenFill(false).setFullscreen(false)
                .setStartupTextRes(R.string.admob_native_disabled).setFillTextRes(R.string.admob_native_disabled)
                .setCustomizationTextRes(R.string.new_ads_admob_interstitial_customization)
                .setSetWallpaperTextRes(R.string.new_ads_admob_interstitial_set_wallpaper)
                .setMoreThemesTextRes(R.string.new_ads_admob_interstitial_more_themes)
                .setPremiumAppTextRes(R.string.new_ads_admob_interstitial_premium_app)
                .build();

        AdConfig.builder().setVersion("v2").setShowOnStartup(true).setFullscreenFill(false).setFullscreen(true)
                .setStartupTextRes(R.string.admob_native_fullscreen_startup).setFillTextRes(R.string.admob_native_disabled)
                .setCustomizationTextRes(R.string.new_ads_admob_interstitial_customization)
                .setSetWallpaperTextRes(R.string.new_ads_admob_interstitial_set_wallpaper)
                .setMoreThemesTextRes(R.string.new_ads_admob_interstitial_more_themes)
                .setPremiumAppTextRes(R.string.new_ads_admob_interstitial_premium_app)
                .build();

        AdConfig.builder().setVersion("v3").setShowOnStartup(true).setFullscreenFill(true).setFullscreen(false)
                .setStartupTextRes(R.string.admob_native_fullscreen_startup).setFillTextRes(R.string.admob_native_fullscreen_fill)
                .setCustomizationTextRes(R.string.admob_interstitial_apply_keyboard)
                .setSetWallpaperTextRes(R.string.admob_interstitial_set_wallpaper)
                .setMoreThemesTextRes(R.string.admob_interstitial_more_themes)
                .setPremiumAppTextRes(R.string.admob_interstitial_premium_app)
                .build();

        // Only this preset is returned. It turns on startup, fill and fullscreen and uses the
        // admob_interstitial_* labels instead of the new_ads_* ones.
        return AdConfig.builder().setVersion("v4").setShowOnStartup(true).setFullscreenFill(true).setFullscreen(true)
                .setStartupTextRes(R.string.admob_native_fullscreen_startup).setFillTextRes(R.string.admob_native_fullscreen_fill)
                .setCustomizationTextRes(R.string.admob_interstitial_apply_keyboard)
                .setSetWallpaperTextRes(R.string.admob_interstitial_set_wallpaper)
                .setMoreThemesTextRes(R.string.admob_interstitial_more_themes)
                .setPremiumAppTextRes(R.string.admob_interstitial_premium_app)
                .build();
    }

    public static AdConfig getInstance() {
        return defaults;
    }

    /**
     * Each call starts a fresh builder with all flags false, all ints 0 and version null.
     */
    public static Builder builder(){ return new Builder(); }

    /**
     * Reachable only through Builder.build.
     */
    private AdConfig(Builder builder){
        enabled = builder.enabled;
    }

    public static final class Builder{
        private String version;
        private boolean enabled;
        private boolean showOnStartup;
        private boolean fullscreenFill;
        private boolean fullscreen;
        private int startupTextRes;
        private int fillTextRes;
        private int customizationTextRes;
        private int setWallpaperTextRes;
        private int moreThemesTextRes;
        private int premiumAppTextRes;

        /**
         * Private, so builders can come only from AdConfig.builder().
         */
        private Builder() {}

        /**
         * Every setter returns this, so calls chain in any order; a setter called twice keeps the
         * last value.
         */
        public AdConfig build() { return new AdConfig(this); }

        public Builder setVersion(String version){
            this.version = version;
            return this;
        }

        public Builder setFullscreen(boolean fullscreen){
            this.fullscreen = fullscreen;
            return this;
        }

        public Builder setFullscreenFill(boolean fullscreenFill){
            this.fullscreenFill = fullscreenFill;
            return this;
        }

        public Builder setShowOnStartup(boolean showOnStartup){
            this.showOnStartup = showOnStartup;
            return this;
        }

        public Builder setStartupTextRes(int startupText){
            this.startupTextRes = startupText;
            return this;
        }

        public Builder setFillTextRes(int fillText){
            this.fillTextRes = fillText;
            return this;
        }

        public Builder setCustomizationTextRes(int customizationTextRes) {
            this.customizationTextRes = customizationTextRes;
            return this;
        }

        public Builder setMoreThemesTextRes(int moreThemesTextRes) {
            this.moreThemesTextRes = moreThemesTextRes;
            return this;
        }

        public Builder setPremiumAppTextRes(int premiumAppTextRes) {
            this.premiumAppTextRes = premiumAppTextRes;
            return this;
        }

        public Builder setSetWallpaperTextRes(int setWallpaperTextRes) {
            this.setWallpaperTextRes = setWallpaperTextRes;
            return this;
        }

        /**
         * Unlike the other flags, this one reaches the built AdConfig.
         */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }

}
