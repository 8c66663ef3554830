/*
 * Sends batches of analytics events in the background through a job dispatcher. schedule turns a
 * batch into JSON, compresses it, stores it in EventCache under a random key, and dispatches a job
 * whose extras carry only that key, the user agent and a search flag. onRunJob reloads the batch
 * by key and posts it through MAService, and it removes the cache entry only on success. When a
 * stopped job will not be retried, onStopJob moves the batch into a persistent failed-events queue
 * that is trimmed at 1000 entries.
 */
package com.jalrafen.mynaco.network.job;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.SimpleJobService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.job.scheduler.FirebaseDispatcherHelper;
import com.jalrafen.mynaco.builders.resultset.MAEventResultSet;
import com.jalrafen.mynaco.network.services.MAService;
import com.jalrafen.mynaco.stats.StatsCollector;
import com.jalrafen.mynaco.utils.EventCache;
import com.jalrafen.mynaco.utils.GZIPCompression;
import com.jalrafen.mynaco.utils.queue.PersistentObjectQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Response;

import org.apache.commons.collections.CollectionUtils;

public class MAJob extends SimpleJobService {
    /**
     * schedule writes these bundle keys, and onRunJob and onStopJob read them, so all three must
     * use the same strings.
     */
    private static final String EVENTS_KEY = "eventList";
    private static final String USER_AGENT_KEY = "userAgent";
    private static final String SEARCH_SCREEN_LOAD_KEY = "isSearchScreenLoad";

    public static void schedule(Context context, final List<MAEventResultSet> maEventResultSetList,
                                final String userAgent, final boolean isSearchScreenLoad) throws Exception {

        // Serialization, compression and the cache write run on the shared thread pool, off the
        // caller's thread. The dispatch then happens in onPostExecute, on the main thread.
        AsyncTask<Void, Void, Bundle> asyncTask = new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... voids) {
                try {
                    Bundle bundle = new Bundle();

                    String jsonEvents = new Gson().toJson(maEventResultSetList);
                    String cachedPathKey = GZIPCompression.compress(jsonEvents);
                    // the compressed events are kept in the cache under a random key
                    String key = UUID.randomUUID().toString();
                    EventCache.write(context, key, cachedPathKey);
                    // Only the key goes into the bundle; the job reloads the events themselves
                    // from EventCache when it runs.
                    bundle.putString(EVENTS_KEY, key);

                    bundle.putString(USER_AGENT_KEY, userAgent);
                    bundle.putBoolean(SEARCH_SCREEN_LOAD_KEY, isSearchScreenLoad);

                    return bundle;
                } catch (Exception e) {
                    //adding failed events to the failed queue
                    insertToFailedQueueEvent(context, maEventResultSetList);
                }
                // This is reached only after an exception. The null bundle makes onPostExecute
                // skip the dispatch, so the batch then exists only in the failed queue.
                return null;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);

                if (bundle != null) {
                    // The tag is built from the random key, so each batch gets its own job, and
                    // replacing the current job only affects a job with this same tag. The job
                    // uses exponential back-off between retries and waits for a network
                    // connection.
                    FirebaseDispatcherHelper.with("mynaco." + bundle.getString(EVENTS_KEY), MAJob.class, context)
                            .setReplaceCurrent(true)
                            .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                            .isNetworkRequire(true)
                            .setBundle(bundle)
                            .dispatchJob();
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int onRunJob(JobParameters jobParameters) {
        FirebaseDispatcherHelper.updateStartJob(jobParameters.getTag());
        int result = 0;
        Bundle bundle = jobParameters.getExtras();
        // Without the events key or the user agent, the job returns 0 at once, the same value a
        // successful send returns, so nothing is rescheduled.
        if (bundle != null && bundle.containsKey(EVENTS_KEY) && bundle.containsKey(USER_AGENT_KEY)) {

            ArrayList<MAEventResultSet> eventList = null;
            try {
                String eventsKey = bundle.getString(EVENTS_KEY);
                String userAgent = bundle.getString(USER_AGENT_KEY);
                boolean isSearchScreenLoad = bundle.getBoolean(SEARCH_SCREEN_LOAD_KEY, false);


                // The key maps to the compressed string stored by schedule, which is decompressed
                // and parsed back into the list.
                String eventsPath = EventCache.getEventList(getApplicationContext(), eventsKey);

                String json = GZIPCompression.decompress(eventsPath);
                eventList = new Gson().fromJson(json, new TypeToken<ArrayList<MAEventResultSet>>() {
                }.getType());
                if (eventList != null) {
                    MAService maService = new MAService();
                    Response response = maService.track(eventList, userAgent, isSearchScreenLoad);
                    // A null response means MAService found no MA configurator, or getting the
                    // endpoint failed. Here it counts as a failure and leads to a retry.
                    if (response != null && response.isSuccessful()) {
                        StatsCollector.incrementSuccessCount();

                        // The cached batch is removed only after a successful post, so a retry can
                        // still read it.
                        EventCache.getObjectCache(getApplicationContext())
                                .remove(eventsKey);

                        FirebaseDispatcherHelper.updateJobCompletion(jobParameters.getTag());
                        return result;
                    }
                }

            } catch (Exception e) {
                Log.e("MAJob", e.getMessage(), e);
            }
            // A retry is counted only when the batch was parsed. An exception before parsing still
            // returns 1 but adds no count.
            if (eventList != null) StatsCollector.incrementRetryCount();
            FirebaseDispatcherHelper.updateStopJob(jobParameters.getTag(), "Reschedule");
            // Returning 1 asks the dispatcher to reschedule the job under the exponential strategy
            // set in schedule.
            result = 1;
        }
        return result;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        boolean shouldRetry = super.onStopJob(jobParameters);
        // When the base class declines a retry, the batch is taken out of the cache and added to
        // the failed queue, so it outlives the job.
        if (!shouldRetry) {
            FirebaseDispatcherHelper.updateStopJob(jobParameters.getTag(), "Could not retry");
            try {
                Bundle bundle = jobParameters.getExtras();
                if (bundle != null && bundle.containsKey(EVENTS_KEY)) {
                    String eventsKey = bundle.getString(EVENTS_KEY);
                    String eventsPath = EventCache.getEventList(getApplicationContext(), eventsKey);

                    EventCache.getObjectCache(getApplicationContext())
                            .remove(eventsKey);

                    String json = GZIPCompression.decompress(eventsPath);
                    ArrayList<MAEventResultSet> eventList = new Gson().fromJson(json, new TypeToken<ArrayList<MAEventResultSet>>() {
                    }.getType());
                    StatsCollector.incrementFailureCount();
                    insertToFailedQueueEvent(eventList);
                }
            } catch (Exception e) {
                Log.e("MAJob", e.getMessage(), e);
            }

        } else {
            FirebaseDispatcherHelper.updateStopJob(jobParameters.getTag(), "Stopped and Retrying");
        }
        return shouldRetry;
    }

    /**
     * Same steps as the static overload below, but using this service's application context.
     */
    private void insertToFailedQueueEvent(ArrayList<MAEventResultSet> eventList) {
        try {
            PersistentObjectQueue failedEventsQueue = PersistentObjectQueue.getFailedEventsQueue(getApplicationContext(), new TypeToken<ArrayList<MAEventResultSet>>() {
            }.getType());
            // Once the queue holds 1000 or more entries, as many entries as the new batch has are
            // removed first. For example, a size of 1000 and a batch of 5 removes 5 and then adds
            // 5, so the size stays at 1000. PersistentObjectQueue decides which end remove takes
            // from.
            if (CollectionUtils.isNotEmpty(eventList) && failedEventsQueue.size() >= 1000) {
                failedEventsQueue.remove(eventList.size());
            }

            // A null list makes this loop throw, and the catch below only logs it.
            for (MAEventResultSet event : eventList) {
                failedEventsQueue.add(event);
            }
        } catch (Exception e) {
            Log.e("MAJob", e.getMessage(), e);
        }
    }

    /**
     * Static, so that schedule's background task can call it with the context it was given, before
     * any job instance exists.
     */
    private static void insertToFailedQueueEvent(Context context, List<MAEventResultSet> eventList) {
        try {
            PersistentObjectQueue failedEventsQueue = PersistentObjectQueue.getFailedEventsQueue(context.getApplicationContext(), new TypeToken<ArrayList<MAEventResultSet>>() {
            }.getType());
            if (CollectionUtils.isNotEmpty(eventList) && failedEventsQueue.size() >= 1000) {
                failedEventsQueue.remove(eventList.size());
            }

            for (MAEventResultSet event : eventList) {
                failedEventsQueue.add(event);
            }
        } catch (Exception e) {
            Log.e("MAJob", e.getMessage(), e);
        }
    }

}
