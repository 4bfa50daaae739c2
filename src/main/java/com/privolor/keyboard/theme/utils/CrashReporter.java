/*
 * Forwards exceptions, log lines and custom keys to Firebase Crashlytics; each log line is written
 * as tag, colon and message, such as "Main: started".
 */
package com.privolor.keyboard.theme.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporter {
    public static void logException(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    public static void logMessage(String tag, String message) {
        FirebaseCrashlytics.getInstance().log(tag + ": " + message);
    }

    public static void setCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
