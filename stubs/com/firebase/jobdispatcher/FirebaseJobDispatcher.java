// Stand-in for Firebase JobDispatcher (0.8.x FirebaseJobDispatcher): scheduling starts the job's service
// at once with action ACTION_EXECUTE and the job's tag; JobService turns that into onStartJob.
package com.firebase.jobdispatcher;

import android.content.Intent;
import android.util.Log;

public final class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        Log.d("FirebaseJobDispatcher", "schedule " + job.tag);
        Intent intent = new Intent(JobService.ACTION_EXECUTE).setClass(driver.context, job.service);
        intent.putExtra(JobService.EXTRA_TAG, job.tag);
        driver.context.startService(intent);
    }
}
