/*
 * Tracks activity lifecycle events in one shared instance: each callback overwrites activityState
 * with the latest event from whichever activity sent it, so the field holds only the last
 * transition seen. isForeground treats STARTED and RESUMED as foreground.
 */
package com.privolor.livewallpaper.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Foreground state of the app's activities; registered by the Application with registerActivityLifecycleCallbacks. */
public class AppState implements Application.ActivityLifecycleCallbacks {
    private static final AppState INSTANCE = new AppState();

    /**
     * Null until the first activity callback arrives; with two activities, e.g. A stopped after B
     * resumed, the value is STOPPED even though B is visible.
     */
    public ActivityState activityState;

    public enum ActivityState {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED;

        public boolean isForeground() {
            return this == STARTED || this == RESUMED;
        }
    }

    public static AppState getInstance() {
        return INSTANCE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityState = ActivityState.CREATED;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityState = ActivityState.STARTED;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityState = ActivityState.RESUMED;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityState = ActivityState.PAUSED;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityState = ActivityState.STOPPED;
    }

    /**
     * Saving instance state leaves activityState unchanged.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityState = ActivityState.DESTROYED;
    }
}
