/*
 * Keeps the one driver it was built with and passes schedule, cancel and cancelAll straight to it,
 * returning the driver's codes.
 */
package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher (the library is not served): schedules jobs on its driver.
 */
public class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_BAD_SERVICE = 4;
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public RetryStrategy newRetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        return new RetryStrategy(policy, initialBackoff, maximumBackoff);
    }

    public int schedule(Job job) {
        return driver.schedule(job);
    }

    public int cancel(String tag) {
        return driver.cancel(tag);
    }

    public int cancelAll() {
        return driver.cancelAll();
    }
}
