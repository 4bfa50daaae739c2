// Stand-in for Firebase Crashlytics (firebase-crashlytics 17): keeps exceptions, messages and custom keys
// in memory (static lists) and logs them with android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {

    public static final List<Throwable> EXCEPTIONS = new ArrayList<>();
    public static final List<String> MESSAGES = new ArrayList<>();
    public static final Map<String, String> KEYS = new LinkedHashMap<>();
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Kept only in memory and logcat here; the library sends it to Crashlytics as a non-fatal
     * report.
     */
    public void recordException(Throwable throwable) {
        EXCEPTIONS.add(throwable);
        Log.w("FirebaseCrashlytics", "recordException", throwable);
    }

    public void log(String message) {
        MESSAGES.add(message);
        Log.d("FirebaseCrashlytics", "log " + message);
    }

    public void setCustomKey(String key, String value) {
        KEYS.put(key, value);
        Log.d("FirebaseCrashlytics", "setCustomKey " + key + "=" + value);
    }
}
