/*
 * Uploads stored clickstream events in one blocking pass per start intent. onHandleIntent runs on
 * the IntentService worker thread: it checks the backoff since the last send, reads events older
 * than now from BigDataDatabase, wraps them with visit data into a JSON payload and queues a
 * BigDataRequest. It then waits on LOCK until onResponse or onErrorResponse sets answered. A valid
 * response resets the backoff index and deletes the sent events, while an error or an invalid
 * response increments that index. In every case a timestamp is saved in BigDataPreferences, and it
 * gates the next pass.
 */
package com.valvavo.android.bigdata.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.bigdata.BigDataVisit;
import com.valvavo.android.bigdata.request.BigDataRequest;
import com.valvavo.android.bigdata.request.BigDataResponseInfo;
import com.valvavo.android.bigdata.storage.BigDataDatabase;
import com.valvavo.android.bigdata.storage.BigDataPreferences;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.queue.RequestQueueManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigDataService extends IntentService implements Response.ErrorListener, Response.Listener {

    public BigDataService() {
        super(BigDataService.class.getSimpleName());
    }

    /**
     * Static, so it is shared by every instance; the wait loop and both callbacks synchronize on
     * it.
     */
    private static final Object LOCK = new Object();

    /**
     * Set by the callbacks under LOCK, so an answer that comes before the wait is not missed.
     */
    private boolean answered;

    /**
     * Builds {"data": {visit fields, "events": [...]}, "name": "clickstream_data"}; on a
     * JSONException the error is printed and whatever was added so far is serialised.
     */
    private String buildPayload(JSONArray events) {
        JSONObject jo = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            BigDataVisit.putVisit(data, this);
            data.put("events", events);
            jo.put("data", data);
            jo.put("name", "clickstream_data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long lastSent = BigDataPreferences.getInstance(this).getTimestamp();
        long currentTime = System.currentTimeMillis();

        // Example: last send at 100,000 ms and now 160,000 ms gives a diff of 60,000; with a
        // backoff of 30,000 the upload goes ahead, with 90,000 it waits for a later intent.
        long diff = currentTime - lastSent;
        long requiredDiff = BigDataEvents.getBackoffMillis(this);

        if (diff > requiredDiff) {
            // send only if there are catalog events, enough events, or the timeout has passed
            if(BigDataDatabase.getInstance(this).hasCatalogEvents() || BigDataDatabase.getInstance(this).getCount() > BigDataEvents.getNetworkTier(this) || diff > BigDataEvents.getTimeout()){
                // currentTime is used both as the read cutoff and as the timestamp passed with the
                // request.
                JSONArray events = new JSONArray();
                // prepare time cut
                BigDataDatabase.getInstance(this).readEventsBefore(events, currentTime);
                String data = buildPayload(events);
                if(!StringHelper.isBlank(data)) {
                    // Reset before sending because the wait loop checks this flag, so a callback
                    // that arrives before the wait starts is still seen.
                    answered = false;
                    sendRequest(data, currentTime);
                    // block until the response or error callback notifies
                    synchronized (LOCK) {
                        try {
                            while (!answered) {
                                // Looping on the flag also covers spurious wakeups; an interrupt
                                // ends the wait without an answer and onHandleIntent returns.
                                LOCK.wait();
                            }
                        } catch (InterruptedException e) {
                            Logger.logError("INTERRUPT EXCEPTION BIGDATASERVICE", e);
                        }
                    }
                }
            }
        }
    }

    private void sendRequest(String data, long currentTimestamp) {
        BigDataRequest request = new BigDataRequest(AppConstants.clickstreamUrl, data, currentTimestamp, this, this, getApplicationContext());
        RequestQueueManager.getInstance().add(request);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        try {
            // A failure widens the backoff and restarts its clock at the current time.
            BigDataPreferences.getInstance(this).incrementTimeIndex();
            BigDataPreferences.getInstance(this).saveTimestamp(System.currentTimeMillis());
        } finally {
            // Notifying in finally releases the waiting worker even if updating the preferences
            // throws.
            synchronized (LOCK) {
                answered = true;
                LOCK.notifyAll();
            }
        }
    }

    public void handleResponse(BigDataResponseInfo response) {
        try {
            // A null response falls back to the current time.
            long responseTime = (response == null ? System.currentTimeMillis() : response.getTimestamp());

            if (response == null || !response.getValid()) {
                BigDataPreferences.getInstance(this).incrementTimeIndex();
            } else {
                BigDataPreferences.getInstance(this).resetTimeIndex();
                // Only a valid response removes events, namely those before the response's
                // timestamp; otherwise they stay stored for a later attempt.
                BigDataDatabase.getInstance(this).deleteEventsBefore(responseTime);
            }

            BigDataPreferences.getInstance(this).saveTimestamp(responseTime);
        } finally {
            synchronized (LOCK) {
                answered = true;
                LOCK.notifyAll();
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((BigDataResponseInfo) response);
    }
}
