/*
 * Job service that runs a single installation sync: schedule dispatches it under the "magasin"
 * tag, and onStartJob calls InstallationManager.syncInstallation and finishes the job from either
 * callback.
 */
package com.valvavo.beacon;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.valvavo.callback.ResultCallback2;

public class MagasinJobScheduler extends JobService {

    public static void schedule(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job job = dispatcher.newJobBuilder().setService(MagasinJobScheduler.class).setTag("magasin").build();
        if (job != null) {
            dispatcher.schedule(job);
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        InstallationManager.syncInstallation(getApplicationContext(), new ResultCallback2() {
            @Override
            public void onSuccess(String key, Object values) {
                // false tells the dispatcher not to retry; errors end the job the same way.
                jobFinished(params, false);
            }

            @Override
            public void onError(String key, Object values, String message) {
                jobFinished(params, false);
            }
        });
        // true keeps the job open until jobFinished, because the sync completes asynchronously.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the dispatcher to reschedule a job stopped before it finishes.
        return true;
    }
}
