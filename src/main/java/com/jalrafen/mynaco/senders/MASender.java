/*
 * Delivers MA result sets either asynchronously through MAJob or synchronously through MAService,
 * backed by two persistent queues. With persistence on, trackEvent appends to a batch queue and,
 * once it holds ten or more, drains it into one scheduled job; flushTrackEvent drains whatever
 * remains. With persistence off, which is the default, each event is scheduled alone. Batches
 * whose scheduling throws, and synchronous sends with an unsuccessful response, go to the
 * failed-events queue.
 */
package com.jalrafen.mynaco.senders;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.jalrafen.mynaco.builders.resultset.EventResultset;
import com.jalrafen.mynaco.builders.resultset.MAEventResultSet;
import com.jalrafen.mynaco.exceptions.MynacoException;
import com.jalrafen.mynaco.network.job.MAJob;
import com.jalrafen.mynaco.network.services.MAService;
import com.jalrafen.mynaco.utils.MynACoUtility;
import com.jalrafen.mynaco.utils.queue.PersistentObjectQueue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

public class MASender extends MynacoSender {

    private static MASender mMASender;
    /**
     * Both queues are built with a List<MAEventResultSet> type, so their entries come back as MA
     * result sets.
     */
    private final PersistentObjectQueue maBatchedEventQueue;
    private final PersistentObjectQueue maFailedEventQueue;
    private String customUserAgent;
    private boolean isPersistent;
    private boolean isSearchScreenLoad = false;

    private MASender(Context context) {
        MynACoUtility mynACoUtility = new MynACoUtility();
        customUserAgent = mynACoUtility.customUserAgent(context);
        Type listType = new TypeToken<List<MAEventResultSet>>() {
        }.getType();
        maBatchedEventQueue = PersistentObjectQueue.getBatchEventsQueue(context, listType);
        maFailedEventQueue = PersistentObjectQueue.getFailedEventsQueue(context, listType);
    }

    public static MASender getSharedInstance(Context context) {
        if (mMASender == null) {
            mMASender = new MASender(context);
        }
        return mMASender;
    }

    @Override
    public void trackEvent(final Context context, final EventResultset eventResultset) throws MynacoException {
        if(eventResultset instanceof MAEventResultSet) {
            List<MAEventResultSet> batchList = new ArrayList<>();
            if (isPersistent) {
                synchronized (maBatchedEventQueue) {
                    maBatchedEventQueue.add(eventResultset);
                    // For example, the tenth queued event produces one job carrying all ten
                    // events.
                    if (maBatchedEventQueue.size() >= 10) {
                        for (MAEventResultSet eventResultSet : (List<MAEventResultSet>)maBatchedEventQueue.asList()) {
                            batchList.add(eventResultSet);
                        }
                        // The queue is emptied before scheduling, so a batch whose scheduling
                        // throws is kept only in the failed queue.
                        maBatchedEventQueue.flush();
                        try {
                            MAJob.schedule(context, batchList, customUserAgent, isSearchScreenLoad);
                        } catch (Exception exp) {
                            insertToFailedQueueEvent(batchList);
                        }
                    }
                }
            } else {
                batchList.add((MAEventResultSet)eventResultset);
                try {
                    MAJob.schedule(context, batchList, customUserAgent, isSearchScreenLoad);
                } catch (Exception exp) {
                    insertToFailedQueueEvent(batchList);
                }
            }
        } else{
            // Any other result-set type is rejected with a checked exception.
            throw new MynacoException("Result set must be an instance of type MAEventResultSet");
        }
    }

    public void flushTrackEvent(final Context context) {
        List<MAEventResultSet> flushList = new ArrayList<MAEventResultSet>();
        // Nothing happens when persistence is off, since events were already scheduled one by one.
        if (isPersistent) {
            synchronized (maBatchedEventQueue) {
                for (MAEventResultSet eventResultSet : (List<MAEventResultSet>)maBatchedEventQueue.asList()) {
                    flushList.add(eventResultSet);
                }
                // The lock is released before scheduling, so new events can queue while this job
                // is set up.
                maBatchedEventQueue.flush();
            }
            try {
                if (!flushList.isEmpty()) {
                    MAJob.schedule(context, flushList, customUserAgent, isSearchScreenLoad);
                }
            } catch (Exception exp) {
                insertToFailedQueueEvent(flushList);
            }
        }
    }

    public Response trackEventSync(EventResultset eventResultset) throws MynacoException {
        if(eventResultset instanceof MAEventResultSet){
            List<MAEventResultSet> syncList = new ArrayList<>();
            syncList.add((MAEventResultSet) eventResultset);
            // Both 25-second limits are passed to MAService; only a response that is not
            // successful sends the event to the failed queue.
            Response response = MAService.with(25, 25, TimeUnit.SECONDS).track(syncList, customUserAgent, isSearchScreenLoad);
            if (!response.isSuccessful()) {
                insertToFailedQueueEvent(syncList);
            }
            return response;
        } else{
            throw new MynacoException("Result set must be an instance of type MAEventResultSet");
        }
    }

    /**
     * Setter for the batching switch read by trackEvent and flushTrackEvent.
     */
    public void isPersistent(boolean persistent){
        this.isPersistent = persistent;
    }

    @Override
    public void trackScreenEvent(EventResultset eventResultset) {
    }

    @Override
    public void trackEcommerceEvent(EventResultset eventResultset) {
    }

    @Override
    public void trackEcommerceScreenEvent(EventResultset eventResultset) {
    }

    /**
     * Same as the single-event form but sends the caller's whole list in one request.
     */
    public Response trackEventSync(List<MAEventResultSet> maEventResultSetList) throws MynacoException {
        Response response = MAService.with(25, 25, TimeUnit.SECONDS).track(maEventResultSetList, customUserAgent, isSearchScreenLoad);
        if(!response.isSuccessful()){
            insertToFailedQueueEvent(maEventResultSetList);
        }
        return response;
    }

    private void insertToFailedQueueEvent(List<MAEventResultSet> eventResultSetList) {
        try {
            if (maFailedEventQueue != null) {
                synchronized (maFailedEventQueue) {
                    // Drop the oldest entries once the failed queue is full
                    if (maFailedEventQueue.size() >= 1000) {
                        // The count passed equals the incoming batch size, so a queue at 1000
                        // receiving a batch of 10 returns to 1000 after the adds.
                        maFailedEventQueue.remove(eventResultSetList.size());
                    }
                    for (MAEventResultSet maEventResultSet : eventResultSetList) {
                        maFailedEventQueue.add(maEventResultSet);
                    }
                }
            }
        } catch (Exception exp) {
            // Failures while queueing are logged and swallowed, so callers never see them.
            Log.e(MASender.class.getSimpleName(), exp.getMessage(), exp);
        }
    }
}
