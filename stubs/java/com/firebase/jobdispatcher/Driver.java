package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher (the library is not served): the back end that runs the
 * scheduled jobs.
 */
public interface Driver {

    int schedule(Job job);

    int cancel(String tag);

    int cancelAll();
}
