package com.jalrafen.mynaco;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

/**
 * Background thread whose handler processes the queued events
 */
public class MynACoWorkerThread extends HandlerThread {

    /**
     *
     * This field contains separate handler for worker thread, which is being used by the Dispatcher to dispatch events.
     */
    private MynACoDispatcher.MynACoHandler mynACoHandler = null;

    public MynACoWorkerThread(String name) {
        super(name);
    }

    /**
     * priority is an Android thread priority, not a Java Thread priority.
     */
    public MynACoWorkerThread(String name, int priority) {
        super(name,priority);
    }

    /**
     * Call only after start(); getLooper() waits until the thread has prepared its looper.
     */
    public MynACoDispatcher.MynACoHandler prepareHandler(Context mNContext) {
        mynACoHandler = new MynACoDispatcher.MynACoHandler(getLooper(), mNContext);
        return mynACoHandler;
    }


    /**
     * <p/>
     * This will add a {@link android.os.MessageQueue.IdleHandler} to the calling thread's MessageQueue
     * which logs when the queue becomes IDLE. It returns <code>false</code>, so it is removed after its first call.
     */

    public void registerMsgQueueListener() {
        // Registers on the queue of the thread calling this method, which is not this worker
        // thread unless called from it.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                Log.v("mynaco", "IDLE");
                //No more messages are left to process
                return false;
            }
        });
    }

}
