/*
 * Fans each ad lifecycle callback out to several analytics sinks: a Countly event segmented by
 * colour, a FlurryHelper call, a Firebase Analytics event and an AdjustEventsHelper call. The
 * theme colour is read from ThemeSettings once, in the constructor, and reused for every later
 * event. A colour change after construction therefore shows up only in a new helper. The Countly
 * and Firebase senders each catch and log their own exceptions, so a failure in one of those sinks
 * does not stop the calls that follow it. Banner and time-spent events go to Firebase only.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.supercolor.helper.AdjustEventsHelper;
import com.privolor.keyboard.theme.supercolor.helper.FlurryHelper;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.util.AppState;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

/**
 * Handling events for Ad lib callbacks
 */

public class AdAnalyticsHelper {

    /**
     * Captured once at construction. If it is empty, the native Firebase events fall back to
     * "nocolor", while Countly and Flurry receive it unchanged.
     */
    private String colorName;
    private FirebaseAnalytics analytics;
    private AdjustEventsHelper tracker;

    public AdAnalyticsHelper(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.tracker = new AdjustEventsHelper(context);
        this.colorName = ThemeSettings.getColor(context);
    }

    /**
     * Records one occurrence of the event with a single key/value segment. While the Countly
     * shared instance is not initialized it returns at once, so calls made before SDK setup are
     * dropped rather than queued.
     */
    private void sendCountlyEvent(String event, String key, String value) {
        try {
            if (!Countly.sharedInstance().isInitialized()) return;
            Map<String, String> segments = new HashMap<String, String>();
            segments.put(key, value);
            Countly.sharedInstance().recordEvent(event, segments, 1);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendCountlyEvent", e);
        }
    }

    private void sendNativeClickEvent(String colorName, int clicks, String screen) {
        try {
            // Reassigning the parameter changes only this call's copy; the colorName field keeps
            // its value.
            if (StringUtils.isEmpty(colorName))
                colorName = "nocolor";
            Bundle bundle = new Bundle();
            bundle.putString("color", colorName);
            bundle.putInt("count", clicks);
            bundle.putString("screen", screen);
            this.analytics.logEvent("click_admob_native", bundle);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendFacebookEvent", e);
        }
    }

    /**
     * Generic one-parameter Firebase event, used here for the app-state and level-achieved events.
     */
    private void sendFirebaseEvent(String event, String key, String value) {
        try {
            Bundle params = new Bundle();
            params.putString(key, value);
            this.analytics.logEvent(event, params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendFacebookEvent", e);
        }

    }

    private void sendInterstitialClickEvent(String action) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            this.analytics.logEvent("click_admob_interstitial", bundle);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendFacebookEventAdmobNativeShow", e);
        }
    }

    private void sendInterstitialShowEvent(String action) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            analytics.logEvent("show_admob_interstitial", bundle);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendFacebookEventAdmobNativeShow", e);
        }
    }

    private void sendNativeShowEvent(String colorName, String screen) {
        try {
            if (StringUtils.isEmpty(colorName))
                colorName = "nocolor";

            Bundle bundle = new Bundle();
            bundle.putString("color", colorName);
            bundle.putString("screen", screen);
            analytics.logEvent("show_admob_native", bundle);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendFacebookEventAdmobNativeShow", e);
        }
    }

    /**
     * Sends the app state only when an interstitial is shown while the recorded activity state is
     * known and not foreground. A null state or a foreground state sends nothing.
     */
    void sendActivityStateOnInterstitialShow() {
        try{
            AppState.ActivityState state = AppState.getInstance().activityState;
            if(state == null) return;
            if(state.isForeground()) return;
            sendFirebaseEvent("app_state_on_interstitial_show", "state", state.name());
        }catch (Exception e) {
            Log.e("AdAnalyticsHelper", "activityStateOnAdmobInterstitialShow", e);
        }

    }

    /**
     * The ad id is stored under the "screen" parameter, the same key the native events use for
     * their placement.
     */
    public void onBannerClick(String adId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("screen", adId);
            analytics.logEvent("click_admob_banner", bundle);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "onAdmobBannerClick", e);
        }
    }

    public void onBannerShow(String adId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("screen", adId);
            analytics.logEvent("show_admob_banner", bundle);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "onAdmobBannerShow", e);
        }
    }

    /**
     * Sends the same click to four sinks in a fixed order: Countly, Flurry, Firebase, then Adjust.
     * The Countly and Firebase steps swallow their own errors.
     */
    void onInterstitialClick(String action) {
        sendCountlyEvent("click_admob_interstitial", "color", this.colorName);
        FlurryHelper.logClickAdmobInterstitial(this.colorName);
        sendInterstitialClickEvent(action);
        this.tracker.trackAdmobInterstitialClick();
    }

    void onInterstitialShow(String action) {
        sendCountlyEvent("show_admob_interstitial", "color", this.colorName);
        FlurryHelper.logShowAdmobInterstitial(this.colorName);
        sendInterstitialShowEvent(action);
        this.tracker.trackAdmobInterstitialShow();
    }

    /**
     * clicks is the running count passed by the caller. The extra level event fires only when it
     * equals exactly 4: counts of 3 or 5 send nothing extra, while 4 sends fb_level "4".
     */
    void onNativeClick(int clicks, String screen) {
        sendCountlyEvent("click_admob_native", "color", this.colorName);
        FlurryHelper.logClickAdmobNative(this.colorName);
        sendNativeClickEvent(this.colorName, clicks, screen);
        if (4 == clicks) {
            sendFirebaseEvent("fb_mobile_level_achieved", "fb_level", String.valueOf(4));
        }
        this.tracker.trackAdmobNativeClick();
    }

    void onNativeShow(String screen) {
        sendCountlyEvent("show_admob_native", "color", this.colorName);
        FlurryHelper.logShowAdmobNative(this.colorName);
        sendNativeShowEvent(this.colorName, screen);
        this.tracker.trackAdmobNativeShow();
    }
    /**
     * Logs the caller's elapsedTime unchanged as "duration", in whatever unit the caller measured
     * it, together with the ad id and the total click count.
     */
    public void sendElapsedTimeSinceAdClick(String adId, long elapsedTime, int clicks) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("name", adId);
            bundle.putLong("duration", elapsedTime);
            bundle.putInt("clicks_total", clicks);
            analytics.logEvent("ad_time_spent", bundle);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendElapsedTimeSinceAdClick", e);
        }
    }
}
