package com.privolor.keyboard.theme.supercolor;

import android.util.Log;

/** Analytics screen views. */
public class ScreenTracker {
    private static final ScreenTracker INSTANCE = new ScreenTracker();

    public static ScreenTracker getInstance() {
        return INSTANCE;
    }

    public void trackScreen(String name) {
        Log.d("ScreenTracker", "screen_view " + name);
    }
}
