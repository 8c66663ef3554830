package com.valvavo.network2;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Shared handler thread for work off the main thread.
 */
public class BackgroundThread extends HandlerThread {
    private static BackgroundThread instance;
    private Handler handler;

    public static BackgroundThread getInstance() {
        if (null == instance) {
            instance = new BackgroundThread("BackgroundHandler");
        }
        // A thread that has quit is not alive, so the same instance is started again; start() on a
        // finished thread throws, so this path fails after destroy().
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
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }
}
