// Stand-in for Firebase JobDispatcher (0.8.x RetryStrategy): the preset the app passes (never retried here).
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
