// Stand-in for Firebase JobDispatcher (0.8.x JobParameters): what a started job is told.
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
