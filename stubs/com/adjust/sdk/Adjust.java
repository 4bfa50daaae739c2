// Stand-in for Adjust (adjust-android 4.x Adjust): tracked events are kept in memory (static list) and
// logged with android.util.Log.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    public static final List<AdjustEvent> EVENTS = new ArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        EVENTS.add(event);
        Log.d("Adjust", "trackEvent " + event.eventToken + " " + event.revenue + " " + event.currency);
    }
}
