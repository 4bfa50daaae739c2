package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.util.Log;

import animated.wallpapers.future.clock.widget.R;

import com.flurry.android.b;
import com.privolor.keyboard.theme.utils.AdFlags;
import com.privolor.keyboard.theme.utils.CrashReporter;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {

    public static void logClickAdmobInterstitial(String color) {
        String c = color;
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

    private static void logEvent(String eventName, Map<String,String> params) {
        try {
            boolean c = b.c();
            if (!c) return;

            if (params == null)
                b.d(eventName);
            else
                b.e(eventName, params);
        } catch (Exception e) {
            Log.e("FlurryHelper", "sendEvent", e);
            CrashReporter.report(e);
        }
    }

    public static void setupFlurry(Context context) {
        setupFlurryWithListener(context, null);
    }

    public static void setupFlurryWithListener(Context context, com.flurry.android.c_2 listener) {
        if (!AdFlags.isAnalyticsEnabled(context)) return;
        String apiKey = context.getString(R.string.flurry_api_key);
        if (StringUtils.isEmpty(apiKey)) return;
        try {
            b.a builder = new b.a();
            builder.e(true);
            builder.b(false);
            builder.c(10000L);
            builder.f(2);
            if (listener != null) {
                builder.d(listener);
            }
            builder.a(context, apiKey);
        } catch (Exception e) {
            Log.e("FlurryHelper", "setupFlurryAnalytics", e);
        }
    }
}
