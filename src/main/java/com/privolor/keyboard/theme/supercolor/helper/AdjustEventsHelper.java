/*
 * Sends AdMob native and interstitial show and click events to Adjust, taking each event token
 * from a string resource. Each public track method returns early when the context is null or its
 * token resource is empty, so an empty resource switches that event off. Only then does it hand
 * the resource id to sendEvent, which reads the token again, builds the event and sends it.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;

import animated.wallpapers.future.clock.widget.R;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.privolor.keyboard.theme.utils.CrashReporter;

public class AdjustEventsHelper {

    /**
     * May be null, in which case every track method does nothing.
     */
    private Context context;

    public AdjustEventsHelper(Context context) {
        this.context = context;
    }

    /**
     * Any exception from reading the resource or from the Adjust call is printed and passed to
     * CrashReporter instead of reaching the caller, so a failed event never breaks the ad flow.
     */
    private void sendEvent(Context context, int stringResId) {
        try {
            String eventKey = context.getString(stringResId);
            AdjustEvent event = new AdjustEvent(eventKey);
            Adjust.trackEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
    }

    public void trackAdmobNativeShow() {
        if (context == null) return;
        // An empty token means the event is not configured for this build, so nothing is sent.
        if (context.getString(R.string.event_adjust_admob_native_show).isEmpty()) {
            return;
        }
        sendEvent(this.context, R.string.event_adjust_admob_native_show);
    }

    public void trackAdmobNativeClick() {
        if (context == null) return;
        if (context.getString(R.string.event_adjust_admob_native_click).isEmpty()) {
            return;
        }
        sendEvent(this.context, R.string.event_adjust_admob_native_click);
    }

    public void trackAdmobInterstitialShow() {
        if (context == null) return;
        if (context.getString(R.string.event_adjust_admob_interstitial_show).isEmpty()) {
            return;
        }
        sendEvent(this.context, R.string.event_adjust_admob_interstitial_show);
    }

    public void trackAdmobInterstitialClick() {
        if (context == null) return;
        if (context.getString(R.string.event_adjust_admob_interstitial_click).isEmpty()) {
            return;
        }
        sendEvent(this.context, R.string.event_adjust_admob_interstitial_click);
    }

}
