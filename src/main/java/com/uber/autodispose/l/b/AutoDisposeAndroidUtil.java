/*
 * Reports whether the calling thread runs the main looper, handing that check to
 * AutoDisposeAndroidPlugins.onCheckMainThread for the final answer.
 */
package com.uber.autodispose.l.b;

import android.os.Looper;

import com.uber.autodispose.l.AutoDisposeAndroidPlugins;

public class AutoDisposeAndroidUtil {
    private static final io.reactivex.functions.BooleanSupplier MAIN_THREAD_CHECK = () -> Looper.myLooper() == Looper.getMainLooper();

    public static boolean isMainThread() {
        return AutoDisposeAndroidPlugins.onCheckMainThread(MAIN_THREAD_CHECK);
    }
}
