package com.valvavo.android.service;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.util.Logger;

/**
 * <p>
 * Service that handles intent-requests one at a time.
 * </p>
 * <p>
 * Request ids are kept as bit flags, so a request that is already pending is not
 * started again. The service stops itself once no request is pending.
 * </p>
 */
public abstract class BaseService extends JobIntentService implements
        RequestListener, ChainedRequest.ResultCallback2 {

    /**
     * Created in onCreate, so requests must not arrive before the service is created.
     */
    private Object lock;
    private volatile int pendingFlags = 0;

    @Override
    public void executeResult(BaseRequest baseRequest) {
        onApiResult((TrackedRequest) baseRequest);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lock = new Object();
    }

    /**
     * If the requested service is not already pending, dispatches the intent to
     * {@code handleIntent} and waits on the object-level lock until its result has
     * been handled.
     */
    @Override
    protected void onHandleWork(Intent intent) {

        int n = intent.getIntExtra("com.valvavo.service_name", -1);
        // Requests already marked pending are dropped without waiting.
        if (!isPending(n)) {

            synchronized (lock) {
                try {
                    handleIntent(intent, n);
                    // Blocks the worker thread until a result callback notifies, so intents run
                    // one at a time.
                    lock.wait();
                } catch (InterruptedException e) {
                    Logger.log(e);
                }
            }
        }
    }

    public void onApiResult(TrackedRequest request) {

        // A request without a tag is treated as id 0, which clears no flag.
        int n = request.getTag() == null ? 0 : (Integer) request.getTag();
        handleResult(request, n);

        synchronized (lock) {
            lock.notify();
        }

        // Flags are cleared after notify; a new intent for the same id is still seen as pending
        // until then.
        markDone(n);
        stopIfIdle();
    }

    @Override
    public void executeResult(ChainedRequest request) {
        int n = request.getResponse().getExtra() == null ? 0
                : (Integer) request.getResponse().getExtra();
        handleEvent(request, n);

        synchronized (lock) {
            lock.notify();
        }

        markDone(n);
        stopIfIdle();
    }

    /**
     * Ids are single bits, e.g. 4 and 16; id 0 always counts as pending, so it is never handled.
     */
    protected final boolean isPending(int requestId) {
        return (pendingFlags & requestId) == requestId;
    }

    protected final synchronized void markPending(int requestId) {
        pendingFlags |= requestId;
    }

    protected final synchronized void markDone(int requestId) {
        pendingFlags &= ~requestId;
    }

    protected final void stopIfIdle() {
        // Stop this service if there are no more pending requests
        if (pendingFlags == 0) {
            // With nothing pending, the service stops itself.
            stopSelf();
        }
    }

    /**
     * Starts {@code intent} if its not pending.
     */
    protected final void startIfNotPending(Intent intent, int id) {
        if (!isPending(id)) {
            markPending(id);
            dispatchIntent(intent, id);
        }
    }

    /**
     * Subclass decides here how the intent request with the given id is handled.
     */
    protected abstract void handleIntent(Intent intent, int requestId);

    /**
     * Subclass handles the response of a finished request here.
     */
    protected abstract void handleResult(TrackedRequest request, int requestId);

    /**
     * Subclass handles the response of a finished chained request here.
     */
    protected abstract void handleEvent(ChainedRequest request, int requestId);

    /**
     * Subclass starts the work for a request that has been marked pending.
     */
    protected abstract void dispatchIntent(Intent intent, int requestId);

}
