// Stand-in for Flurry Analytics (flurry-analytics 12.x FlurryAgent): build() starts an in-memory session;
// events are kept in memory (static list) and logged with android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    public static final List<String> EVENTS = new ArrayList<>();
    static boolean sessionActive;

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        String entry = parameters == null ? eventId : eventId + " " + parameters;
        EVENTS.add(entry);
        Log.d("FlurryAgent", "logEvent " + entry);
    }

    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            return this;
        }

        /**
         * The key and all builder options are ignored here; the library initializes Flurry with
         * that key and those settings.
         */
        public void build(Context context, String apiKey) {
            sessionActive = true;
            Log.d("FlurryAgent", "session started");
        }
    }
}
