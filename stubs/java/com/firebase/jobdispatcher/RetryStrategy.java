package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher (the library is not served): how long a job that asked to be
 * rescheduled waits before its next attempt. Backoffs are in seconds.
 */
public final class RetryStrategy {
    public static final int RETRY_POLICY_EXPONENTIAL = 1;
    public static final int RETRY_POLICY_LINEAR = 2;

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);

    private final int policy;
    private final int initialBackoff;
    private final int maximumBackoff;

    RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }

    public int getPolicy() {
        return policy;
    }

    public int getInitialBackoff() {
        return initialBackoff;
    }

    public int getMaximumBackoff() {
        return maximumBackoff;
    }

    /**
     * Backoff before retry number {@code attempt} (1 for the first retry), or -1 once it would pass
     * the maximum backoff: the strategy gives up.
     */
    long backoffFor(int attempt) {
        long backoff = policy == RETRY_POLICY_LINEAR ? (long) initialBackoff * attempt
                : (long) initialBackoff << Math.min(attempt - 1, 30);
        return backoff > maximumBackoff ? -1 : backoff;
    }
}
