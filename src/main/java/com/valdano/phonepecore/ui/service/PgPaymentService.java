/*
 * Bound service that opens PaymentWebView for a URL and passes its outcome to one PaymentCallback.
 * startPayment stores the callback and starts the activity in a new task. The activity then calls
 * completePayment or cancelPayment, and from the main thread these run the callback on the
 * executor's thread. Either one clears the callback afterwards, so a later call finds none.
 */
package com.valdano.phonepecore.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.valdano.phonepecore.ui.activity.PaymentWebView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PgPaymentService extends Service {
    /**
     * Replaced by each startPayment and cleared after one onComplete or onCancel.
     */
    private PaymentCallback callback;
    private ThreadPoolExecutor executor;

    public static class LocalBinder extends Binder {

        private PgPaymentService service;

        LocalBinder(PgPaymentService service) {
            this.service = service;
        }

        public PgPaymentService getService() {
            return service;
        }
    }

    public PgPaymentService() {

    }

    public interface PaymentCallback {
        void onComplete();
        void onCancel();
    }

    public static Intent createIntent(Context context){
        Intent intent = new Intent(context, PgPaymentService.class);
        return intent;
    }

    /**
     * A call from the main thread queues itself on the executor. A call from any other thread
     * invokes and clears the callback immediately.
     */
    public void cancelPayment() {
        // Callbacks are delivered off the main thread
        if (Looper.getMainLooper() == Looper.myLooper()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    cancelPayment();
                    return null;
                }
            }.executeOnExecutor(executor, new Void[0]);
        } else {
            if (callback != null) {
                callback.onCancel();
                callback = null;
            }
        }
    }

    public void startPayment(String webUrl, PaymentCallback callback) {
        this.callback = callback;
        Intent webIntent = PaymentWebView.createIntent(this, webUrl);
        // NEW_TASK is needed because the activity is started from a Service context.
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(webIntent);
    }

    public void completePayment() {
        if(Looper.getMainLooper() == Looper.myLooper()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    completePayment();
                    return null;
                }
            }.executeOnExecutor(executor, new Void[0]);
        } else {
            if(callback != null) {
                callback.onComplete();
                callback = null;
            }
        }
    }

    @Override public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that points to this instance.
        return new LocalBinder(this);
    }

    @Override public void onCreate() {
        super.onCreate();
        // With an unbounded queue the pool never grows beyond its single core thread, so queued
        // outcomes run one at a time. Idle extra threads would expire after 100000 ms, which is
        // 100 seconds.
        executor = new ThreadPoolExecutor(1, 10, 100000l, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override public void onDestroy() {
        // Queued callbacks still run, but an outcome submitted from the main thread after this
        // point is rejected by the executor.
        executor.shutdown();
        super.onDestroy();
    }
}
