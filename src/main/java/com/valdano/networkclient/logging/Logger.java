/*
 * Every level except error is gated by Log.isLoggable, checked again on each call.
 */
package com.valdano.networkclient.logging;

import android.util.Log;

/**
 * Logger of one class; it logs only when the tag is loggable (adb shell setprop log.tag.&lt;tag&gt;).
 */
public class Logger {

    private final String tag;

    Logger(String tag) {
        // Log.isLoggable throws on older Android for tags longer than 23 characters, so longer
        // class names are cut; a 30-character name keeps its first 23.
        this.tag = tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    public boolean isEnabled() {
        return Log.isLoggable(tag, Log.INFO);
    }

    public boolean isLoggingEnabled() {
        return isEnabled();
    }

    public boolean isDebugEnabled() {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public void log(String message) {
        if (isEnabled()) {
            Log.i(tag, message);
        }
    }

    public void debug(String message) {
        if (isDebugEnabled()) {
            Log.d(tag, message);
        }
    }

    public void error(String message) {
        // Errors are written whatever the tag's log level.
        Log.e(tag, message);
    }
}
