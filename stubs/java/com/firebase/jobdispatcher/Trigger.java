package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher (the library is not served): the window, in seconds from
 * scheduling, in which a job may run.
 */
public final class Trigger {
    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
