/*
 * Stores two privacy switches, personalised ads and tracking, in private SharedPreferences. Both
 * read as true until set otherwise, or again after deleteData clears the file. The consent,
 * restricted-processing and analytics getters derive from these two, and the mediation and preload
 * checks return true whatever the context.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Privacy choices of the My Data screen; they drive ad personalisation and analytics. */
public class AdFlags {
    private static final String PREFS = "ad_flags";
    private static final String KEY_PERSONALISED_ADS = "personalised_ads";
    private static final String KEY_TRACKING = "tracking";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean hasPersonalizedAdsConsent(Context context) {
        return isPersonalisedAdsEnabled(context);
    }

    /**
     * This is the inverse of tracking, so it returns true when tracking is off.
     */
    public static boolean isRestrictedDataProcessing(Context context) {
        return !isTrackingEnabled(context);
    }

    public static boolean isPersonalisedAdsEnabled(Context context) {
        return prefs(context).getBoolean(KEY_PERSONALISED_ADS, true);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after this sees the new value.
     */
    public static void enablePersonalisedAds(Context context) {
        prefs(context).edit().putBoolean(KEY_PERSONALISED_ADS, true).apply();
    }

    public static void disablePersonalisedAds(Context context) {
        prefs(context).edit().putBoolean(KEY_PERSONALISED_ADS, false).apply();
    }

    public static boolean isTrackingEnabled(Context context) {
        return prefs(context).getBoolean(KEY_TRACKING, true);
    }

    public static void enableTracking(Context context) {
        prefs(context).edit().putBoolean(KEY_TRACKING, true).apply();
    }

    public static void disableTracking(Context context) {
        prefs(context).edit().putBoolean(KEY_TRACKING, false).apply();
    }

    public static boolean isAnalyticsEnabled(Context context) {
        return isTrackingEnabled(context);
    }

    /** Forgets the privacy choices (back to the defaults). */
    public static void deleteData(Context context) {
        // Removing the keys brings both getters back to their default of true.
        prefs(context).edit().clear().apply();
    }

    public static boolean isMediationEnabled(Context context) {
        return true;
    }

    public static boolean isPreloadEnabled(Context context) {
        return true;
    }
}
