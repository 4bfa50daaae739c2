// Stand-in for Firebase JobDispatcher (0.8.x JobTrigger): an execution window in seconds (not enforced:
// the stand-in dispatcher runs the job when it is scheduled).
package com.firebase.jobdispatcher;

public class JobTrigger {
    public final int windowStart;
    public final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
