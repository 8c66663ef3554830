package com.valdano.android.sdk.api;

/**
 * Used to handle API call issues.
 */

public class PhonePeInitException extends Exception {
    public PhonePeInitException(String message) {
        super(message);
    }
}
