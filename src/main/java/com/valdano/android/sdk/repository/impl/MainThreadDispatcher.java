package com.valdano.android.sdk.repository.impl;

import android.os.Handler;
import android.os.Looper;

import com.valdano.android.sdk.api.listeners.DataListener;
import com.valdano.android.sdk.base.model.ErrorInfo;

/**
 * Helper class to post results on the UI Thread.
 */
public class MainThreadDispatcher {

    /**
     * Bound to the main looper, so every posted callback runs on the UI thread whichever thread
     * calls postSuccess or postFailure.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    protected MainThreadDispatcher() {
    }

    /**
     * Post the success results to a listener on the UI Thread.
     */
    protected <T> void postSuccess(final T data, final DataListener<T> listener) {
        // A null listener means the caller ignores the result, so nothing is posted.
        if (listener == null)
            return;
        // Delivery is asynchronous: the listener runs on a later pass of the main loop, not before
        // this method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(data);
            }
        });
    }

    /**
     * Post the error information to a listener on the UI Thread
     */
    protected <T> void postFailure(final ErrorInfo error, final DataListener<T> listener) {
        // Same rule as postSuccess: a null listener drops the error silently.
        if (listener == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(error);
            }
        });
    }
}
