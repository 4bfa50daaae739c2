/*
 * Runs a chain of one-off background jobs, each about five to six minutes after the last, that
 * report to Firebase Analytics when the count from PackageNameUtils.getInstalledAppsCount has
 * grown. Each run bumps a run counter stored through ThemeSettings and then schedules the next
 * job. The counter ends the chain after four runs. Growth seen on the first run also logs an extra
 * achievement event.
 */
package com.privolor.keyboard.theme.supercolor.helper.stats;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.utils.PackageNameUtils;

import java.util.concurrent.TimeUnit;

public class StatisticsJobService extends JobService {

    /**
     * The 5-minute start also sets the step in event names: run n reports as minute 5*n.
     */
    private static final int WINDOW_START_SECONDS = (int)TimeUnit.MINUTES.toSeconds(5);
    private static final int WINDOW_END_SECONDS = (int)TimeUnit.MINUTES.toSeconds(6);

    private static final JobTrigger installCountTrigger = Trigger.executionWindow(
            WINDOW_START_SECONDS,
            WINDOW_END_SECONDS
    );

    private void checkInstallMilestone() {
        Context context = getApplicationContext();
        // The stored value counts runs already done, so adding one numbers this run; for example,
        // a stored 2 makes this run 3.
        int totalRuns = ThemeSettings.getInstallCountJobTotalRuns(context) + 1;

        // A fifth or later run neither writes nor reschedules, which ends the chain.
        if (totalRuns > 4) return;

        // Saved before the check, so a run counts even when nothing was logged.
        ThemeSettings.setInstallCountJobTotalRuns(context, totalRuns);

        int prevInstallCount = ThemeSettings.getPrevInstallCount(context);

        int installCount = PackageNameUtils.getInstalledAppsCount(context);
        if (installCount > prevInstallCount) {
            // Run 1 logs installs_after_min5, run 2 installs_after_min10, and so on up to
            // installs_after_min20 on run 4.
            sendInstallEvent("installs_after_min" + 5 * totalRuns);
            // The baseline only moves upward, so a drop is never reported and each run compares
            // against the highest count seen so far.
            ThemeSettings.setPrevInstallCount(context, installCount);

            if (totalRuns == 1) {
                sendFiveMinuteInstallEvent();
            }
        }

        // After run 4 the stored counter is 4, so this call returns without queuing a job.
        scheduleInstallCountJob(context);
    }

    public static void scheduleInstallCountJob(Context context) {
        int totalRuns = ThemeSettings.getInstallCountJobTotalRuns(context);
        // Uses >= where checkInstallMilestone uses >, because here the counter has not been
        // incremented yet.
        if (totalRuns >= 4) return;

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // setReplaceCurrent(false) keeps an already queued job with the same tag instead of
        // replacing it.
        Job.Builder job = dispatcher.newJobBuilder()
                .setService(StatisticsJobService.class)
                .setTag("InstallCountJob")
                .setRecurring(false)
                .setLifetime(2)
                .setTrigger(installCountTrigger)
                .setReplaceCurrent(false)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(2);
        // mustSchedule throws if the dispatcher cannot schedule, instead of returning a status
        // code.
        dispatcher.mustSchedule(job.build());
    }

    //fb_mobile_achievement_unlocked with fb_description app_installed_5min
    private void sendFiveMinuteInstallEvent() {
        try {
            Bundle params = new Bundle();
            params.putString("fb_description", "app_installed_5min");
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("fb_mobile_achievement_unlocked", params);
        } catch (Exception e) {
            Log.e("StatisticsJobService", "sendInstallCountFirebaseEvent", e);
        }
    }

    private void sendInstallEvent(String eventName) {
        try {
            Bundle params = new Bundle();
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(eventName, params);
        } catch (Exception e) {
            Log.e("StatisticsJobService", "sendInstallCountFirebaseEvent", e);
        }
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        String tag = job.getTag();
        if ("InstallCountJob".equals(tag)) {
            checkInstallMilestone();
        }
        // false tells the dispatcher the work finished synchronously, so jobFinished is never
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
