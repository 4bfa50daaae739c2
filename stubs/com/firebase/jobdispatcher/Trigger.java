// Stand-in for Firebase JobDispatcher (0.8.x Trigger): builds execution-window triggers.
package com.firebase.jobdispatcher;

public final class Trigger {
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        // Unchecked here; the library rejects negative or inverted windows.
        return new JobTrigger(windowStart, windowEnd);
    }
}
