package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher (the library is not served): a job service whose work is one
 * call of {@link #onRunJob}; its result says whether the job is retried.
 */
public abstract class SimpleJobService extends JobService {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL_RETRY = 1;
    public static final int RESULT_FAIL_NORETRY = 2;

    public abstract int onRunJob(JobParameters job);

    @Override
    public boolean onStartJob(JobParameters job) {
        jobFinished(job, onRunJob(job) == RESULT_FAIL_RETRY);
        return true;
    }

    /**
     * Called when the job is stopped while it is not running (its retries are used up): nothing
     * to retry.
     */
    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
