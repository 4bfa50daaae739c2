/*
 * Reads ad tuning values from Firebase Remote Config on each call, so results follow whichever
 * config is currently active. Most getters return the raw value, which is 0 or false when a key is
 * absent; two of them apply lower bounds.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteAdConfig {

    public static long getInterstitialClicksToDisable() {
        return FirebaseRemoteConfig.getInstance().getLong("confad_interstitial_ad_clicks_to_disable_interstitials");
    }

    public static long getLoadIfEmptyBufferStep() {
        return FirebaseRemoteConfig.getInstance().getLong("confad_load_ad_if_emptybuffer_displays_step");
    }

    public static boolean isRemoveUsedAdsAfterClick() {
        return FirebaseRemoteConfig.getInstance().getBoolean("confad_remove_from_used_ads_after_click");
    }

    public static boolean isCycleUsedAdsIfNoFresh() {
        return FirebaseRemoteConfig.getInstance().getBoolean("confad_cycle_used_ads_if_no_fresh_ads_available");
    }

    public static long getImpressionTimeMillis() {
        return FirebaseRemoteConfig.getInstance().getLong("confad_impression_time_on_screen_milis");
    }

    public static long getMinScreenChanges() {
        // Clamped to at least 1: 0 or -5 becomes 1, while 3 stays 3.
        long value = FirebaseRemoteConfig.getInstance().getLong("confad_min_number_of_screen_changes");
        if (1 >= value)
            return 1;
        return value;
    }

    public static long getGlobalClicksToDisableNatives() {
        return FirebaseRemoteConfig.getInstance().getLong("confad_global_ad_clicks_to_disable_natives");
    }

    public static long getNativesBufferSize() {
        long value = FirebaseRemoteConfig.getInstance().getLong("confad_natives_buffer_size");
        // Non-positive values, including the 0 returned for an absent key, fall back to a buffer
        // of 2, while 5 stays 5.
        if (0 >= value) return 2;
        return value;
    }

    public static boolean isSortUsedAds() {
        return FirebaseRemoteConfig.getInstance().getBoolean("confad_sort_used_ads_buffer");
    }
}
