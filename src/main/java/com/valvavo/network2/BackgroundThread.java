package com.valvavo.network2;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Shared handler thread for work off the main thread.
 */
public class BackgroundThread extends HandlerThread {
    private static BackgroundThread instance;
    private Handler handler;

    public static synchronized BackgroundThread getInstance() {
        if (null == instance) {
            instance = new BackgroundThread("BackgroundHandler");
        }
        // A newly created instance is not alive yet, so it is started here; destroy() clears the
        // instance so that a fresh thread is created on the next call.
        if (!instance.isAlive()) {
            instance.startThread();
        }
        return instance;
    }


    private BackgroundThread(String name) {
        super(name);
    }

    private void startThread() {
        this.start();
        // getLooper() blocks until the started thread has its looper, so the handler must be
        // created after start().
        this.createHandler();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    private void createHandler() {
        handler = new Handler(getLooper());
    }

    public void destroy() {
        synchronized (BackgroundThread.class) {
            if (instance == this) {
                instance = null;
            }
        }
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }
}
