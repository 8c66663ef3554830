package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase JobDispatcher (the library is not served): the service a job runs in.
 * The driver creates it, attaches the application context and starts the job on the main looper.
 */
public abstract class JobService extends Service {
    private GooglePlayDriver driver;
    private boolean finished;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        finish((Job) job, needsReschedule);
    }

    private void finish(Job job, boolean needsReschedule) {
        if (!finished) {
            finished = true;
            driver.finished(this, job, needsReschedule);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void start(Context context, GooglePlayDriver driver, Job job) {
        attachBaseContext(context);
        this.driver = driver;
        if (!onStartJob(job)) {
            finish(job, false);
        }
    }
}
