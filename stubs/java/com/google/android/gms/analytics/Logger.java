package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Stand-in for Google Analytics (not served): its log, with a level (0 verbose ... 3 error).
 */
public class Logger {
    private int logLevel;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    void verbose(String message) {
        if (logLevel == 0) Log.v("GAv4", message);
    }

    void error(String message) {
        Log.e("GAv4", message);
    }
}
