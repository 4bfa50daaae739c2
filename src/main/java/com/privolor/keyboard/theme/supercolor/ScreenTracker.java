/*
 * Logs each screen view to Logcat and as a Firebase Analytics "Show_Screen" event, with the name
 * under "Screen". It uses the application instance that WaveApp.onCreate stores.
 */
package com.privolor.keyboard.theme.supercolor;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Analytics screen views. */
public class ScreenTracker {
    private static final ScreenTracker INSTANCE = new ScreenTracker();

    public static ScreenTracker getInstance() {
        return INSTANCE;
    }

    public void trackScreen(String name) {
        Log.d("ScreenTracker", "screen_view " + name);
        Bundle bundle = new Bundle();
        bundle.putString("Screen", name);
        FirebaseAnalytics.getInstance(WaveApp.instance).logEvent("Show_Screen", bundle);
    }
}
