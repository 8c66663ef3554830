package com.jalrafen.job.scheduler;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * This Helper is used to ease out the scheduling and its configuration. It is also used to store the
 * details about the Jobs.
 * Please note that, it is stored only if debug is enabled
 *
 * Following details are stored about job
 * -- Scheduled Time
 * -- Start Time
 * -- Completion Time
 * -- Discard/Stop/Cancel Time with reason
 * -- Only those details which are provided by the Developer
 */

public class FirebaseDispatcherHelper {

    // Tag
    private String jobTag;

    // Service Class that needs to be invoked
    private transient Class<? extends JobService> serviceClass;

    // Optional Bundle Custom Data
    private transient Bundle bundle;

    // String version of the Bundle
    private String bundleString;

    // The earliest time to run (in seconds)
    private int windowStartTime = 0;

    // How much buffer or padding in addition to windowStartTime to wait (in seconds)
    private int windowDelay = 0;

    // To replace the already scheduled job
    private boolean isReplaceCurrent = true;

    // Is job scheduled for Recurring
    private boolean isRecurring;

    // Is there network required (default will be no)
    private boolean isNetworkRequire;

    // Retry Strategy
    private RetryStrategy retryStrategy;

    // The time when the job got scheduled
    private long scheduleTime;

    // The time when the job got started
    private long startJobTime;

    // The time when the job got completed
    private long completionTime;

    // The time when the job was terminated or discard or stopped
    private long discardTime;

    // The time when the job got cancelled as FCM push arrived, (this might cancel the already started process)
    private long jobCancelledTime;

    // Reason why job got stopped or discarded
    private String failureReason;

    // Was Job Scheduled ??
    private boolean isJobScheduled;

    private FirebaseDispatcherHelper(String jobTag, Class<? extends JobService> serviceClass) {

        this.jobTag = jobTag;
        this.serviceClass = serviceClass;
    }

    /**
     * @return Returns detailed information of the Job
     */
    @Override
    public String toString() {

        // Unset times print as 0 rather than a date. The millisecond values go straight to
        // DateFormat.
        return "Job Tag : " + jobTag
                + "\n\nBundle : " + bundleString
                + "\n\nSchedule Time : " + (scheduleTime > 0 ? DateFormat.getDateTimeInstance().format(scheduleTime) : 0)
                + "\n\nStart Time : " + (startJobTime > 0 ? DateFormat.getDateTimeInstance().format(startJobTime) : 0)
                + "\n\nCompletion Time : " + (completionTime > 0 ? DateFormat.getDateTimeInstance().format(completionTime) : 0)
                + "\n\nDiscard Time : " + (discardTime > 0 ? DateFormat.getDateTimeInstance().format(discardTime) : 0)
                + "\n\nReason : " + failureReason
                + "\n\nCancelled Time (via FCM): " + (jobCancelledTime > 0 ? DateFormat.getDateTimeInstance().format(jobCancelledTime) : 0)
                + "\n\nWindow Start (s) : " + windowStartTime
                + "\n\nWindow Delay (s) : " + windowDelay
                + "\n\nIs Job Replaceable : " + isReplaceCurrent
                + "\n\nJob Scheduled : " + isJobScheduled
                + "\n\nIs Recurring : " + isRecurring
                + "\n\nIs Network Require : " + isNetworkRequire
                + "\n\nRetry (policy, initialBackOff, maximumBackOff): \n" + (retryStrategy != null ?
                (retryStrategy.getPolicy() + ", " + retryStrategy.getInitialBackoff() + "s, " + retryStrategy.getMaximumBackoff() + "s") : "Not Available");
    }

    /**
     * @param jobTag         TAG of the Job
     * @param serviceClass   Service Class that needs to be invoked
     * @return The job helper
     */
    public static FirebaseDispatcherHelper with(String jobTag, Class<? extends JobService> serviceClass) {

        // This overload leaves JobScheduler uninitialised, so init must already have run before
        // dispatchJob or a retry-strategy call, or getFirebaseJobDispatcher throws.
        return new FirebaseDispatcherHelper(jobTag, serviceClass);
    }

    /**
     * @param jobTag         TAG of the Job
     * @param serviceClass   Service Class that needs to be invoked
     * @param context        Context of the application to store the details of the Job
     * @return The job helper
     */
    public static FirebaseDispatcherHelper with(String jobTag, Class<? extends JobService> serviceClass,
                                                Context context) {

        // Init is idempotent: both the dispatcher and the preferences are created only when they
        // are still null, so calling this again each time is harmless.
        JobScheduler.init(context);
        return new FirebaseDispatcherHelper(jobTag, serviceClass);
    }

    /**
     * @param windowStartTime Will schedule the job at (windowStartTime + windowDelayTime) secs.
     * @return FirebaseDispatcherHelper
     */
    public FirebaseDispatcherHelper windowStartTime(int windowStartTime) {

        // Negative values clamp to 0, so the trigger window never starts in the past.
        this.windowStartTime = windowStartTime < 0 ? 0 : windowStartTime;
        return this;
    }

    /**
     * @param windowDelayTime Will schedule the job at (windowStartTime + windowDelayTime) secs.
     * @return FirebaseDispatcherHelper
     */
    public FirebaseDispatcherHelper windowDelayTime(int windowDelayTime) {

        // Clamped to 0 so the window end is never before the start; the window becomes [start,
        // start + delay], e.g. 30 and 15 give a 30 to 45 second window.
        this.windowDelay = windowDelayTime < 0 ? 0 : windowDelayTime;
        return this;
    }

    /**
     * Please see {@link Job.Builder#setReplaceCurrent(boolean)} for functionality
     * @param isReplaceCurrent Replace Current Job
     * @return FirebaseDispatcherHelper
     */
    public FirebaseDispatcherHelper setReplaceCurrent(boolean isReplaceCurrent) {

        this.isReplaceCurrent = isReplaceCurrent;
        return this;
    }

    /**
     * @param isRecurring Job to be scheduled Recurring (as per the windowStart (+ windowDelay)??)
     * @return FirebaseDispatcherHelper
     */
    public FirebaseDispatcherHelper setRecurring(boolean isRecurring) {

        this.isRecurring = isRecurring;
        return this;
    }

    /**
     * To Store the Custom/any related Data, please maintain a constant/convention which would help in
     * retrieving/reading out the data in a proper way
     *
     * @param bundle Custom Data
     * @return FirebaseDispatcherHelper
     */
    public FirebaseDispatcherHelper setBundle(Bundle bundle) {

        // A null bundle throws here, because the string form is taken right away; it is taken
        // again at dispatch so changes made to the bundle afterwards are recorded.
        this.bundle = bundle;
        this.bundleString = bundle.toString();
        return this;
    }

    /**
     * Define the retry policy for your job
     *
     * @param retryStrategy strategy for retry
     * @return FirebaseDispatcherHelper
     */
    public FirebaseDispatcherHelper setRetryStrategy(RetryStrategy retryStrategy) {

        this.retryStrategy = retryStrategy;
        return this;
    }

    /**
     * Define the retry policy for your job
     * The strategy is only set when both backoff values are positive
     *
     * @param policy            the retry policy.
     * @param initialBackoff    the initial backoff in seconds.
     * @param maximumBackOff    the maximum backoff in seconds.
     * @return FirebaseDispatcherHelper
     */
    public FirebaseDispatcherHelper setRetryStrategy(int policy, int initialBackoff, int maximumBackOff) {

        // If either backoff is zero or negative, the call is ignored and any earlier strategy is
        // kept; the dispatcher must already be initialised.
        if (initialBackoff > 0 && maximumBackOff > 0) {
            RetryStrategy retry = JobScheduler.getFirebaseJobDispatcher().newRetryStrategy(policy, initialBackoff, maximumBackOff);
            this.retryStrategy = retry;
        }
        return this;
    }

    /**
     * @param isNetworkRequire To set if there is network constraint
     * @return FirebaseDispatcherHelper
     */
    public FirebaseDispatcherHelper isNetworkRequire(boolean isNetworkRequire) {

        this.isNetworkRequire = isNetworkRequire;
        return this;
    }

    /**
     * Will schedule the job based on the parameters passed above
     * Please refer {@link FirebaseDispatcherHelper#toString()} for detailed information of the job
     */
    public void dispatchJob() {

        FirebaseJobDispatcher firebaseJobDispatcher = JobScheduler.getFirebaseJobDispatcher();

        // Lifetime 2 and, below, constraint 2 are the dispatcher's integer constants, and the
        // inline comments name what they mean.
        final Job.Builder builder = firebaseJobDispatcher.newJobBuilder()
                .setService(serviceClass)
                .setTag(jobTag)
                .setTrigger(Trigger.executionWindow(windowStartTime, windowStartTime + windowDelay))
                .setReplaceCurrent(isReplaceCurrent)
                .setRecurring(isRecurring)
                // Persist the job across device reboots.
                .setLifetime(2);

        if (bundle != null) {
            bundleString = bundle.toString();
            builder.setExtras(bundle);
        }
        if (retryStrategy != null) {
            builder.setRetryStrategy(retryStrategy);
        }
        if (isNetworkRequire) {
            // Run on any network
            builder.setConstraints(2);
        }
        try {
            // Do Schedule the Job
            isJobScheduled = firebaseJobDispatcher.schedule(builder.build()) == FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
            // History is written only in debug mode, and successful and failed schedules alike are
            // saved.
            if (JobScheduler.ifDebug()) {
                if (isJobScheduled) {
                    // windowStartTime is in seconds, so it is converted to milliseconds first.
                    scheduleTime = Calendar.getInstance().getTimeInMillis() + windowStartTime * 1000L;
                } else {
                    discardTime = Calendar.getInstance().getTimeInMillis() + windowStartTime * 1000L;
                    failureReason = "Error in scheduling";
                }
                saveJob();
            }
        } catch (Exception e) {
            // The exception path sets the discard fields and saves them in debug mode.
            Log.e("FirebaseDispatcher", String.valueOf(e.getMessage()));
            discardTime = Calendar.getInstance().getTimeInMillis() + windowStartTime * 1000L;
            failureReason = "Exception while scheduling " + e.getMessage();
            if (JobScheduler.ifDebug()) {
                saveJob();
            }
        }
    }

    /**
     * Cancel the scheduled job
     * @param tag Tag for which job needs to be cancelled
     */
    public static void cancelJob(String tag) {

        // The cancel is sent to the dispatcher before the record lookup, so it happens even when
        // no record exists.
        JobScheduler.getFirebaseJobDispatcher().cancel(tag);
        if (JobScheduler.ifDebug()) {
            // A tag that was never saved yields null, because Gson returns null for the empty
            // default string, and the method then returns without storing anything.
            FirebaseDispatcherHelper dispatcherHelper = getHelperObject(tag);
            if (dispatcherHelper == null) {
                return;
            }
            dispatcherHelper.jobCancelledTime = Calendar.getInstance().getTimeInMillis();
            dispatcherHelper.saveJob();
        }
    }

    /**
     * Mark the Job as started, whenever the job starts on device.
     * Should be called from the service
     * @param tag tag of the job
     */
    public static void updateStartJob(String tag) {

        if (JobScheduler.ifDebug()) {
            FirebaseDispatcherHelper dispatcherHelper = getHelperObject(tag);
            if (dispatcherHelper == null) {
                return;
            }
            dispatcherHelper.startJobTime = Calendar.getInstance().getTimeInMillis();
            dispatcherHelper.saveJob();
        }
    }

    /**
     * Mark the Job as Terminated!!! So that it won't display as Running!!
     * Will be called when the job is stopped or terminated
     * @param tag tag of the job
     * @param reason Reason as to why job was terminated
     */
    public static void updateStopJob(String tag, String reason) {

        if (JobScheduler.ifDebug()) {
            FirebaseDispatcherHelper dispatcherHelper = getHelperObject(tag);
            if (dispatcherHelper == null) {
                return;
            }
            dispatcherHelper.discardTime = Calendar.getInstance().getTimeInMillis();
            // A null reason is stored as "Job Stopped", so failureReason is never null after this
            // call.
            dispatcherHelper.failureReason = reason == null ? "Job Stopped" : reason;
            dispatcherHelper.saveJob();
        }
    }

    /**
     * Mark the Job as completed, whenever the job completes.
     * Should be called from the service
     * @param tag tag of the job
     */
    public static void updateJobCompletion(String tag) {

        if (JobScheduler.ifDebug()) {
            FirebaseDispatcherHelper dispatcherHelper = getHelperObject(tag);
            if (dispatcherHelper == null) {
                return;
            }
            dispatcherHelper.completionTime = Calendar.getInstance().getTimeInMillis();
            dispatcherHelper.saveJob();
        }
    }

    /**
     * Returns the Job Object
     * @param tag tag of the job
     * @return FirebaseDispatcherHelper
     */
    private static FirebaseDispatcherHelper getHelperObject(String tag) {

        // The empty default makes a missing record come back as null from Gson instead of
        // throwing.
        final String helper = JobScheduler.getPref(tag, "");
        Gson gson = new Gson();
        return gson.fromJson(helper, FirebaseDispatcherHelper.class);
    }

    /**
     * Saving the jobs object
     */
    private void saveJob() {
        try {
            // Records are keyed by tag, so a job with the same tag overwrites the earlier record.
            // serviceClass and bundle are transient and are not saved; only bundleString survives.
            JobScheduler.putPref(jobTag, new Gson().toJson(this));
        } catch (Exception e) {
            // NA
        }
    }

    /**
     * Returns the jobs running/registered
     * @return List<String> String -> String object of {@link FirebaseDispatcherHelper}
     */
    public static ArrayList<String> getSaveJobs() {

        // This returns null when no preferences exist or they are empty, but an empty list on any
        // error, such as a stored value that is not a String. Callers must handle both.
        try {
            Map<String, ?> all = JobScheduler.getAll();
            if (all != null && all.size() > 0) {
                final ArrayList<String> saveJobs = new ArrayList<>();
                Gson gson = new Gson();
                for (Map.Entry<String, ?> entry : all.entrySet()) {
                    FirebaseDispatcherHelper helper = gson.fromJson((String) entry.getValue(), FirebaseDispatcherHelper.class);
                    saveJobs.add(helper.toString());
                }
                return saveJobs;
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
        return null;
    }

    /**
     * Clear Jobs stored by you!!
     */
    public static void clearData() {

        JobScheduler.clear();
    }

    /**
     * To Cancel all the jobs scheduled
     * @return True if all jobs were cancelled successfully and debug is enabled
     */
    public static boolean cancelAllJobs() {

        // Stored records are marked stopped only when the cancel succeeds and debug mode is on;
        // otherwise the method returns false even if the cancel itself worked.
        int cancelStatus = JobScheduler.getFirebaseJobDispatcher().cancelAll();
        if (cancelStatus == FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS && JobScheduler.ifDebug()) {
            try {
                Map<String, ?> all = JobScheduler.getAll();
                if (all != null && all.size() > 0) {
                    for (Map.Entry<String, ?> entry : all.entrySet()) {
                        updateStopJob(entry.getKey(), "Dev Cancelled");
                    }
                }
            } catch (Exception e) {
                // NA
            }
            return true;
        }
        return false;
    }
}
