/*
 * Builds an Android Bundle holding an event's action and, when non-null, its label under the theme
 * key.
 */
package app.analytics;

import android.os.Bundle;

public class EventTracker {
    public static void trackEvent(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        if(label != null) bundle.putString("theme", label);
    }
}
