/*
 * Sets up the Flurry agent and logs AdMob interstitial and native show and click events with the
 * current color as their single parameter. setupFlurryWithListener must run first: logEvent drops
 * every event while no Flurry session is active. Setup is skipped when AdFlags disables analytics
 * or the API key resource is empty, and every Flurry call is wrapped so its exceptions are only
 * logged or reported.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.util.Log;

import animated.wallpapers.future.clock.widget.R;

import com.flurry.android.FlurryAgent;
import com.privolor.keyboard.theme.utils.AdFlags;
import com.privolor.keyboard.theme.utils.CrashReporter;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {

    public static void logClickAdmobInterstitial(String color) {
        String c = color;
        // A null or empty color is sent as "nocolor" so the parameter is always present.
        if (StringUtils.isEmpty(c)) {
            c = "nocolor";
        }
        Map<String,String> params = new HashMap<>();
        params.put("color", c);
        logEvent("click_admob_interstitial", params);
    }

    public static void logShowAdmobInterstitial(String color) {
        String c = color;
        if (StringUtils.isEmpty(c)) {
            c = "nocolor";
        }
        Map<String,String> params = new HashMap<>();
        params.put("color", c);
        logEvent("show_admob_interstitial", params);
    }

    public static void logClickAdmobNative(String color) {
        String c = color;
        if (StringUtils.isEmpty(c)) {
            c = "nocolor";
        }
        Map<String,String> params = new HashMap<>();
        params.put("color", c);
        logEvent("click_admob_native", params);
    }

    public static void logShowAdmobNative(String color) {
        String c = color;
        if (StringUtils.isEmpty(c)) {
            c = "nocolor";
        }
        Map<String,String> params = new HashMap<>();
        params.put("color", c);
        logEvent("show_admob_native", params);

    }

    /**
     * Events are dropped, not queued, while no session is active. All callers here pass a map, so
     * the parameterless branch serves only a null map.
     */
    private static void logEvent(String eventName, Map<String,String> params) {
        try {
            if (!FlurryAgent.isSessionActive()) return;

            if (params == null)
                FlurryAgent.logEvent(eventName);
            else
                FlurryAgent.logEvent(eventName, params);
        } catch (Exception e) {
            Log.e("FlurryHelper", "sendEvent", e);
            // Failures go to CrashReporter as well as the log, unlike the setup path, which only
            // logs.
            CrashReporter.logException(e);
        }
    }

    public static void setupFlurry(Context context) {
        setupFlurryWithListener(context, null);
    }

    /**
     * The listener is optional; setupFlurry passes null, and then none is registered.
     */
    public static void setupFlurryWithListener(Context context, com.flurry.android.FlurryAgentListener listener) {
        if (!AdFlags.isAnalyticsEnabled(context)) return;
        String apiKey = context.getString(R.string.flurry_api_key);
        // Without an API key the agent is never built, so no session starts and logEvent skips
        // everything.
        if (StringUtils.isEmpty(apiKey)) return;
        try {
            FlurryAgent.Builder builder = new FlurryAgent.Builder();
            builder.withLogEnabled(true);
            // Flurry leaves uncaught exceptions to other crash handling rather than capturing them
            // itself.
            builder.withCaptureUncaughtExceptions(false);
            // A session resumed within 10 seconds of going to the background continues instead of
            // starting a new one.
            builder.withContinueSessionMillis(10000L);
            builder.withLogLevel(Log.VERBOSE);
            if (listener != null) {
                builder.withListener(listener);
            }
            builder.build(context, apiKey);
        } catch (Exception e) {
            Log.e("FlurryHelper", "setupFlurryAnalytics", e);
        }
    }
}
