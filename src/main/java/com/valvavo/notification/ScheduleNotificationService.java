/*
 * Schedules one-shot jobs through Firebase JobDispatcher that later show or expire a stored push
 * payload. schedule puts the event's note into the job bundle under "data" and tags the job with
 * the event title, replacing any job with that tag. It also sets an execution window from the
 * event's start, end and update times. When the job runs, onStartJob parses the note and shows it
 * through PushNotificationManager.showPayload if its "expiry" is still ahead, or reports it
 * expired otherwise. It then removes the preference entry keyed by the job tag.
 */
package com.valvavo.notification;

import android.content.Context;
import android.os.Bundle;

import util.PreferenceStore;
import util.StringUtils2;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.valvavo.data.ScheduledEvent;
import com.jalrafen.job.scheduler.FirebaseDispatcherHelper;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleNotificationService extends JobService {

    /**
     * Fallback window length of ten minutes (600,000 ms), used when the end time is before the
     * start time.
     */
    private static long defaultDelayMillis = 60 * 10 * 1000;

    public static void schedule(Context context, ScheduledEvent event) {

        // Events without a title are skipped, because the title becomes the job tag used for
        // replacement and for cancel.
        if (event == null || StringUtils2.isEmpty(event.getTitle()))
            return;

        Bundle bundle = new Bundle();
        bundle.putString("data", event.getNote());
        FirebaseDispatcherHelper firebaseDispatcherHelper =
                FirebaseDispatcherHelper.with(event.getTitle(), ScheduleNotificationService.class,
                        context);
        firebaseDispatcherHelper.setReplaceCurrent(true);
        firebaseDispatcherHelper.isNetworkRequire(false);
        firebaseDispatcherHelper.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);
        firebaseDispatcherHelper.setRecurring(false);
        firebaseDispatcherHelper.windowStartTime(getWindowStartSeconds(event));
        firebaseDispatcherHelper.windowDelayTime(getWindowDelaySeconds(event));
        firebaseDispatcherHelper.setBundle(bundle);
        firebaseDispatcherHelper.dispatchJob();
    }

    public static void cancel(String jobTag) {
        FirebaseDispatcherHelper.cancelJob(jobTag);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (jobParameters.getExtras() != null) {
            String data = jobParameters.getExtras().getString("data");
            try {
                JSONObject jsonObject = new JSONObject(data);
                // optLong gives 0 when "expiry" is missing, so such a payload is always treated as
                // expired.
                if (isNotExpired(jsonObject.optLong("expiry"))) {
                    PushNotificationManager.getInstance().showPayload(getApplicationContext(), jsonObject.toString(), false);
                } else {
                    PushNotificationManager.getInstance().showExpiredPayload(jsonObject.toString());
                }
                PreferenceStore.getInstance(getApplicationContext()).remove(jobParameters.getTag());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returning false tells the dispatcher that all work finished synchronously within this
        // call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;   // Answers the question: "Should this job be retried?"
    }

    // Seconds until the window opens, shifted by a random jitter below getUpdateTime() millis
    private static int getWindowStartSeconds(ScheduledEvent event) {
        Calendar now = Calendar.getInstance(getIndiaTimeZone());
        long nowMillis = now.getTimeInMillis();
        // Random.nextInt throws unless its bound is positive, so getUpdateTime must be above zero
        // and fit in an int. For example, a start 30 minutes ahead with a 5-minute update time
        // opens the window 1800 to 2099 seconds from now.
        int randomNumberMillis = new Random().nextInt((int) event.getUpdateTime());
        return (int) ((event.getStartTime() - nowMillis + randomNumberMillis) / 1000);
    }

    private static int getWindowDelaySeconds(ScheduledEvent event) {
        // Window length is end minus start in seconds; for example, times 3,600,000 ms apart give
        // 3600. A negative span uses the default instead, while equal times give 0.
        long delayMillis = event.getEndTime() - event.getStartTime();
        if (delayMillis < 0) {
            delayMillis = defaultDelayMillis;
        }
        return (int) (delayMillis / 1000);
    }

    private boolean isNotExpired(long expiry) {
        Calendar now = Calendar.getInstance(getIndiaTimeZone());
        long nowMillis = now.getTimeInMillis();
        return nowMillis < expiry;
    }

    private static TimeZone getIndiaTimeZone() {
        return TimeZone.getTimeZone("Asia/Kolkata");
    }
}
