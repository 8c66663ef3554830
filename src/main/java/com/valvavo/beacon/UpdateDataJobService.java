/*
 * Recurring background job that sends the beacon schedule request and pushes any changed
 * installation data. Each run first re-dispatches itself with replace set, so the next window is
 * measured from the current run, then does its network work on an AsyncTask and finishes the job
 * without retry. scheduleUpdate and configureJob build the dispatch: network required, exponential
 * retry, recurring, starting at the computed window.
 */
package com.valvavo.beacon;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.valvavo.notification.PushNotificationManager;
import com.jalrafen.job.scheduler.FirebaseDispatcherHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class UpdateDataJobService extends JobService {

    /**
     * Kept so onStopJob can cancel the running work.
     */
    private AsyncTask updateTask;

    @Override
    public boolean onStartJob(final JobParameters params) {
        scheduleUpdate(getApplicationContext(), true);

        if (PushNotificationManager.getInstance().isDebugMode()) {
            Log.d("UpdateDataJobService", "onStartJob called");
        }
        updateTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return updateInBackground(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                finishUpdate((Void) o);
            }

            protected Void updateInBackground(Object[] params) {
                // loadConfig can return null, and sendBeacon then skips the beacon.
                sendBeacon(getApplicationContext(), InstallationManager.loadConfig(getApplicationContext()));
                // Runs on the AsyncTask's worker thread, which suits the blocking executeSync
                // inside.
                InstallationManager.syncStoredInstallation(getApplicationContext());
                return null;
            }

            protected void finishUpdate(Void v) {
                // false means no retry; a failed sync is attempted again on the next scheduled
                // run.
                jobFinished(params, false);
            }
        };
        updateTask.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        if (updateTask != null) {
            updateTask.cancel(true);
        }

        // true asks the dispatcher to reschedule work that was stopped early.
        return true;
    }

    static void scheduleUpdate(Context context, boolean repeated) {
        configureJob(
                FirebaseDispatcherHelper
                        .with("updateservicejobTag", UpdateDataJobService.class, context),
                repeated, true);
    }

    static void sendBeacon(Context context, BeaconConfig config) {
        // The beacon is sent only for a non-null, active config and when a listener exists to
        // supply the base URL.
        if (config != null && config.isActive() && PushNotificationManager.getInstance().getListener() != null) {
            ScheduleFetcher.fetchSchedule(PushNotificationManager.getInstance().getListener().getText() + "/v1/notifications/beacon", buildHeaders(context), context);
        }
    }

    private static void configureJob(FirebaseDispatcherHelper helper, boolean repeated, boolean replace) {
        final Bundle bundle = new Bundle();
        helper.setReplaceCurrent(replace);
        helper.isNetworkRequire(true);
        helper.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);
        helper.setRecurring(repeated);

        long windowStart = computeWindowStart();
        // The seconds value stays below about 100,800 (24 hours plus 4), so the int cast does not
        // overflow.
        helper.windowStartTime((int) windowStart);
        // 14,400, which is four hours if counted in seconds like the window start.
        helper.windowDelayTime(4 * 60 * 60);
        helper.setBundle(bundle);
        helper.dispatchJob();
    }

    // Seconds until the end of today, plus a random spread of up to four hours.
    private static long computeWindowStart() {
        long timeInMillis = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();

        Calendar windowEnd = Calendar.getInstance(Locale.getDefault());
        windowEnd.set(Calendar.MILLISECOND, 0);
        windowEnd.set(Calendar.SECOND, 59);
        windowEnd.set(Calendar.MINUTE, 59);
        windowEnd.set(Calendar.HOUR_OF_DAY, 23);
        long windowEndInMillis = windowEnd.getTimeInMillis();
        long random = new Random().nextInt(14400000);
        // At 20:00:00.000 the end is 23:59:59.000, 14,399,000 ms later; adding a random 0 to
        // 14,399,999 ms and dividing gives 14,399 to 28,798 seconds.
        return (windowEndInMillis - timeInMillis + random) / 1000;
    }

    private static HashMap<String, String> buildHeaders(Context context) {
        BeaconConfig config = InstallationManager.loadConfig(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Cache-Control", "no-cache");
        // The config is reloaded from preferences rather than passed in; on the paths through
        // sendBeacon one has already been saved or loaded, so it is non-null there.
        headers.put("at", config.getAccessToken());
        // With placeholders the value reads deviceId=D;
        // installationId=I;appFamily=ValvavoRetailAndroid;appVersion=V;appBuildNumber=B;deviceCategory=phone;osVersion=R;
        headers.put("x-meta-app", "deviceId=" + DeviceInfo.getDeviceId(context)
                + "; installationId=" + config.getInstallationId()
                + ";appFamily=ValvavoRetailAndroid;appVersion=" + DeviceInfo.getAppVersion(context)
                + ";appBuildNumber=" + DeviceInfo.getAppBuildNumber(context)
                + ";deviceCategory=phone;osVersion=" + Build.VERSION.RELEASE + ";");
        return headers;
    }
}
