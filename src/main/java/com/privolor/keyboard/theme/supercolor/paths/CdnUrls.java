/*
 * Resolves network base addresses for content downloads and lets a stored preference override the
 * built-in default. The CDN base is read from the default multiprocess preferences under
 * "pref_key_cdn" and falls back to the default when nothing is stored. updateCdnUrl writes a new
 * base only when it differs from the current one, and the live-wallpaper address is the current
 * base plus a path segment. Other service bases use the same read and write pattern with keys and
 * defaults supplied by the caller. The vfx and default addresses ignore any stored override.
 */
package com.privolor.keyboard.theme.supercolor.paths;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.utils.StringUtils;

public class CdnUrls {

    public static String getBaseUrl(Context context) {
        return loadCdnUrl(context);
    }

    public static String getLivewallpaperUrl(Context context) {
        // With nothing stored, this yields the default base followed by "livewallpaper/". The
        // concatenation relies on the base ending in a slash, as the default does.
        return getBaseUrl(context) + "livewallpaper/";
    }

    /**
     * Computed once when the class initializes and used as the fallback whenever no override is
     * stored.
     */
    private static final String URL_CDN_DEFAULT = getDefaultBaseUrl();

    // #################################
    // ## CDN override mechanics
    // #################################

    private static String loadCdnUrl(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString("pref_key_cdn", URL_CDN_DEFAULT);
    }

    private static void saveCdnUrl(Context context, String url) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putString("pref_key_cdn", url);
        editor.apply();
    }

    /**
     * Stores the given CDN base URL if it differs from the saved one.
     */
    public static void updateCdnUrl(Context context, String url) {
        // A value that StringUtils.isEmpty rejects is ignored, so the stored base stays as it is.
        if (StringUtils.isEmpty(url))
            return;

        // image URLs fall back to the default CDN
        if (url.contains("api.vendor-cdn.example/images/"))
            url = URL_CDN_DEFAULT;

        // Comparing against the effective current value skips needless writes. For example,
        // passing the default while nothing is stored writes nothing, because loadCdnUrl already
        // returns the default.
        if (!url.equals(loadCdnUrl(context)))
            saveCdnUrl(context, url);
    }

    // Other service bases (ThemeService, GeoService), overridable the same way
    public static final String PREF_KEY_API = "pref_key_api", PREF_KEY_GEO = "pref_key_geo";

    /**
     * Returns defaultUrl when nothing is stored under key; PREF_KEY_API and PREF_KEY_GEO are the
     * keys declared for this.
     */
    public static String getServiceUrl(Context context, String key, String defaultUrl) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(key, defaultUrl);
    }

    public static void setServiceUrl(Context context, String key, String url) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putString(key, url);
        editor.apply();
    }

    /**
     * Built from the default base rather than getBaseUrl, so a stored CDN override does not change
     * this address.
     */
    public static String getVfxUrl() {
        return getDefaultLivewallpaperUrl() + "vfx/";

    }

    public static String getDefaultBaseUrl() {
        return "https://api.vendor-cdn.example/";
    }

    public static String getDefaultLivewallpaperUrl() {
        return getDefaultBaseUrl() + "livewallpaper/";
    }

}
