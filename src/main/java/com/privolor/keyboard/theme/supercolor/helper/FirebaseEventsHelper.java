/*
 * Sends named events with a Bundle of parameters to Firebase Analytics for the caller screen, the
 * CCPA state, daily reward chests and notifications, and the visual effects screens. The
 * constructor takes the FirebaseAnalytics instance once, and every log method builds its Bundle
 * and passes it through sendEvent, except the chest prize count, which calls logEvent with the
 * same catch. Several methods share one event name and differ only in their "action" value, so
 * they are told apart by that parameter.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.utils.StringUtils;

public class FirebaseEventsHelper {

    /**
     * Obtained once in the constructor and used by every log method.
     */
    private FirebaseAnalytics analytics;

    public FirebaseEventsHelper(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);

    }

    /**
     * Exceptions from logEvent are only written to the log, so analytics failures never reach the
     * caller.
     */
    private void sendEvent(String key, Bundle bundle) {
        try {
            analytics.logEvent(key, bundle);
        } catch (Exception e) {
            Log.e("FirebaseEventsHelper", "sendEvent", e);
        }
    }

    /**
     * Shares the "Caller_Screen_Animation" event with the show and come-back-tomorrow methods;
     * only the action value differs.
     */
    public void logCallerScreenEnabled() {
        Bundle b = new Bundle();
        b.putString("action", "enable");
        sendEvent("Caller_Screen_Animation", b);
    }

    public void logCallerScreenShow() {
        Bundle b = new Bundle();
        b.putString("action", "show");
        sendEvent("Caller_Screen_Animation", b);
    }

    public void logCcpaDetection(String state){
        Bundle bundle = new Bundle();
        bundle.putString("state", state);
        sendEvent("ccpa_detection", bundle);
    }

    public void logCallerScreenComeBackTomorrow() {
        Bundle b = new Bundle();
        b.putString("action", "Show_Come_Back_Tomorrow");
        sendEvent("Caller_Screen_Animation", b);
    }

    /**
     * Sends an int parameter, and calls logEvent directly instead of through sendEvent, with
     * identical error handling.
     */
    public void logDailyRewardChestsPrizeCount(int count) {
        Bundle b = new Bundle();
        b.putInt("count", count);
        try {
            analytics.logEvent("Daily_Reward_Chests_Prize_Count", b);
        } catch (Exception e) {
            Log.e("FirebaseEventsHelper", "sendEvent", e);
        }
    }

    public void logDailyRewardMultipleChests() {
        Bundle b = new Bundle();
        b.putString("action", "Show_Daily_Reward_Dialog");
        sendEvent("Daily_Reward_Multiple_Chests", b);
    }

    public void logDailyRewardNotificationClick() {
        Bundle b = new Bundle();
        b.putString("action", "click");
        sendEvent("Daily_Reward_Notification", b);
    }

    public void logDailyRewardNotificationShow() {
        Bundle b = new Bundle();
        b.putString("action", "show");
        sendEvent("Daily_Reward_Notification", b);
    }

    /**
     * Only non-empty values are added, and the event is skipped entirely when both are empty; for
     * example, bg "fire" with an empty touch sends only bg.
     */
    public void logVfxClickApply(String bg, String touch) {
        boolean okBg = StringUtils.isNotEmpty(bg);
        boolean okTouch = StringUtils.isNotEmpty(touch);
        if (!okBg && !okTouch) return;

        Bundle bundle = new Bundle();
        if (okBg) bundle.putString("bg", bg);
        if (okTouch) bundle.putString("touch", touch);

        sendEvent("Vfx_Click_Apply", bundle);
    }

    public void logVfxClickLocked(String vfxName) {
        Bundle bundle = new Bundle();
        bundle.putString("vfx_name", vfxName);
        sendEvent("Vfx_Click_Locked", bundle);
    }

    /**
     * The Screen parameter is always "screen_effects", whatever shortname is passed.
     */
    public void logShowScreen(String shortname) {
        Bundle bundle = new Bundle();
        bundle.putString("shortname", shortname);
        bundle.putString("Screen", "screen_effects");
        sendEvent("Show_Screen", bundle);
    }

    public void logVfxUnlocked(String vfxName) {
        Bundle bundle = new Bundle();
        bundle.putString("vfx_name", vfxName);
        sendEvent("Vfx_Unlocked", bundle);
    }

}
