// Stand-in for Countly (countly-sdk-android 20.x Countly): the app never initialises it, so it answers
// not initialised; recorded events are kept in memory (static list) and logged with android.util.Log.
package ly.count.android.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Countly {

    public static final List<String> EVENTS = new ArrayList<>();
    private static final Countly INSTANCE = new Countly();
    boolean initialized;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count) {
        String entry = key + " " + segmentation + " x" + count;
        EVENTS.add(entry);
        Log.d("Countly", "recordEvent " + entry);
    }
}
