package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase JobDispatcher (the library is not served): runs each scheduled job on the
 * main looper when its window opens and its constraints hold (else it checks again every 30 s),
 * reruns a job that asks to be rescheduled after the backoff of its RetryStrategy, and stops it
 * through onStopJob once the strategy gives up (a true answer starts its retries over). A job
 * service must be declared in the manifest with the ACTION_EXECUTE action.
 */
public class GooglePlayDriver implements Driver {
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    private static final String TAG = "GooglePlayDriver";
    private static final long CONSTRAINT_CHECK_MILLIS = 30000;

    /** Pending run of each job tag, and the retries each has used, shared by all drivers. */
    private static final Map<String, Runnable> pending = new HashMap<>();
    private static final Map<String, Integer> retries = new HashMap<>();
    private static Handler handler;

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(ACTION_EXECUTE).setClass(context, job.service);
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            Log.e(TAG, job.service.getName() + " is not declared with action " + ACTION_EXECUTE);
            return FirebaseJobDispatcher.SCHEDULE_RESULT_BAD_SERVICE;
        }
        synchronized (pending) {
            if (!job.replaceCurrent && pending.containsKey(job.tag)) {
                return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
            }
            retries.put(job.tag, 0);
            post(job, job.trigger.windowStart * 1000L);
        }
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    @Override
    public int cancel(String tag) {
        synchronized (pending) {
            pending.remove(tag);
            retries.remove(tag);
        }
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    @Override
    public int cancelAll() {
        synchronized (pending) {
            pending.clear();
            retries.clear();
        }
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    private void post(final Job job, long delayMillis) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                runWhenReady(job, this);
            }
        };
        synchronized (pending) {
            pending.put(job.tag, run);
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.postDelayed(run, delayMillis);
    }

    private void runWhenReady(Job job, Runnable run) {
        synchronized (pending) {
            // cancelled or replaced meanwhile
            if (pending.get(job.tag) != run) return;
        }
        if (!constraintsHold(job)) {
            handler.postDelayed(run, CONSTRAINT_CHECK_MILLIS);
            return;
        }
        synchronized (pending) {
            pending.remove(job.tag);
        }
        try {
            job.service.newInstance().start(context, this, job);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Cannot create " + job.service.getName(), e);
        }
    }

    private boolean constraintsHold(Job job) {
        if ((job.constraints & Job.CONSTRAINT_ON_ANY_NETWORK) == 0) return true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    void finished(JobService service, Job job, boolean needsReschedule) {
        if (needsReschedule) {
            int retry;
            synchronized (pending) {
                Integer used = retries.get(job.tag);
                retry = (used == null ? 0 : used) + 1;
                retries.put(job.tag, retry);
            }
            long backoff = job.retryStrategy.backoffFor(retry);
            if (backoff >= 0) {
                post(job, backoff * 1000L);
            } else if (service.onStopJob(job)) {
                retries.put(job.tag, 0);
                post(job, job.retryStrategy.getInitialBackoff() * 1000L);
            } else {
                cancel(job.tag);
            }
        } else if (job.recurring) {
            post(job, job.trigger.windowStart * 1000L);
        }
    }
}
