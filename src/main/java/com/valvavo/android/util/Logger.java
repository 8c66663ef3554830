/*
 * Routes every message to logcat under the single tag "Valvavo". The many aliases funnel into the
 * error overloads at error level or write at info level, and nothing is stored between calls.
 */
package com.valvavo.android.util;

import android.util.Log;

import java.util.Map;

/**
 * The app's log facade: everything goes to logcat under one tag.
 */
public class Logger {
    private static final String TAG = "Valvavo";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable e) {
        // The throwable's toString becomes the message, and the throwable itself is passed so
        // logcat prints its stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, String.valueOf(message), e);
    }

    public static void log(String... parts) {
        // Parts are joined with no separator, so callers add their own spaces; a null part appears
        // as "null", and no parts log an empty line.
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        Log.i(TAG, builder.toString());
    }

    public static void log(Throwable e) {
        error(e);
    }

    public static void log(String message, Throwable e) {
        error(message, e);
    }

    public static void logError(Throwable e) {
        error(e);
    }

    public static void logError(String message) {
        error(message);
    }

    public static void logError(String message, Throwable e) {
        error(message, e);
    }

    public static void logException(Throwable e) {
        error(e);
    }

    public static void logException(String message, Throwable e) {
        error(message, e);
    }

    public static void logMessage(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logScreen(String screenName) {
        Log.i(TAG, "Screen: " + screenName);
    }

    public static void logEvent(String type, String message) {
        Log.i(TAG, type + ": " + message);
    }

    public static void logEvent(String type, Map<String, String> params) {
        Log.i(TAG, type + ": " + params);
    }

    public static void logServerError(Object response, String url, String type, String body) {
        // Joins type, URL, body and response with single spaces at error level, the response
        // through its toString.
        Log.e(TAG, type + " " + url + " " + body + " " + response);
    }
}
