/*
 * Describes a job made by Builder; an unset trigger becomes a zero-length window and an unset
 * retry strategy the default exponential one.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for Firebase JobDispatcher (the library is not served): a job description.
 */
public final class Job implements JobParameters {
    static final int CONSTRAINT_ON_ANY_NETWORK = 2;

    final Class<? extends JobService> service;
    final String tag;
    final Trigger trigger;
    final boolean replaceCurrent;
    final boolean recurring;
    final int lifetime;
    final int constraints;
    final RetryStrategy retryStrategy;
    final Bundle extras;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        trigger = b.trigger != null ? b.trigger : Trigger.executionWindow(0, 0);
        replaceCurrent = b.replaceCurrent;
        recurring = b.recurring;
        lifetime = b.lifetime;
        constraints = b.constraints;
        retryStrategy = b.retryStrategy != null ? b.retryStrategy : RetryStrategy.DEFAULT_EXPONENTIAL;
        extras = b.extras;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private Trigger trigger;
        private boolean replaceCurrent;
        private boolean recurring;
        private int lifetime;
        private int constraints;
        private RetryStrategy retryStrategy;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = 0;
            for (int c : constraints) {
                this.constraints |= c;
            }
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            // Checks only service and tag, unlike the library, which validates the whole job and
            // throws ValidationException.
            if (service == null || tag == null) {
                throw new IllegalArgumentException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
