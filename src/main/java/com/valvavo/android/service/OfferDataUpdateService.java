/*
 * Keeps a cached copy of the offers JSON in AppPreferences up to date and tells listeners inside
 * the app about the result. A check-status intent compares the stored minimum offer expiry with
 * the clock. It then either downloads now or sets an alarm for that expiry, while a download
 * intent fetches at once. The fetch is asynchronous: requestOffersUpdate raises a static updating
 * flag, the network layer calls executeResult, and handleResponse clears the flag, stores the
 * data, schedules the next check and broadcasts the result. Every alarm set here delivers the
 * check-status action back to this service, so the checks keep renewing themselves.
 */
package com.valvavo.android.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.model.response.offers.OfferData;
import com.valvavo.android.network.DataRequest;
import com.valvavo.android.network.RequestCallback;
import com.valvavo.android.network.ServiceRequest;
import com.valvavo.android.parser.OfferDataParser;
import com.valvavo.android.utils.AppUtils;

/**
 * Service to update offers data.
 */
public class OfferDataUpdateService extends IntentService implements RequestCallback {

    /**
     * Entry point for the network layer once the request sent in requestOffersUpdate finishes; the
     * cast holds because a DataRequest is the only kind of request sent here.
     */
    @Override
    public void executeResult(ServiceRequest serviceRequest) {
        handleRequest((DataRequest) serviceRequest);
    }

    /**
     * Static, so it is shared by every instance in the process; it is true from sending a request
     * until its response is handled, which stops a second check from sending a duplicate request.
     */
    private static volatile boolean updating = false;

    public OfferDataUpdateService() {
        super(OfferDataUpdateService.class.getSimpleName());
    }

    public OfferDataUpdateService(String name) {
        super(name);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if ("com.valvavo.android.action.ACTION_CHECK_OFFERS_DATA_STATUS".equals(intent.getAction())) {
                // No stored offers, or an expiry already passed, starts a download; otherwise only
                // the next check is set, for the stored expiry.
                if (needsRefresh())
                    requestOffersUpdate();
                else
                    scheduleAlarm(getNextCheckTime());
            } else if ("com.valvavo.android.action.ACTION_DOWNLOAD_OFFERS_DATA".equals(intent.getAction())) {
                requestOffersUpdate();
            }
        }
    }

    private boolean needsRefresh() {
        if (TextUtils.isEmpty(AppPreferences.getInstance(this).getString(
                "_PREF_OFFERS_DATA")))
            return true;
        return isExpired();
    }

    private boolean isExpired() {
        long current = System.currentTimeMillis();
        long expiryTime = getMinOfferExpiry();
        return expiryTime < current;
    }

    private static synchronized void setUpdating(boolean isUpdating) {
        updating = isUpdating;
    }

    private static synchronized boolean isUpdating() {
        return updating;
    }

    private void requestOffersUpdate() {
        // When offline, nothing is sent and the check is retried by alarm in ten minutes (10 * 60
        // * 1000 = 600000 ms).
        if (!AppUtils.isNetworkConnected(this)) {
            scheduleAlarm(10 * 60 * 1000L);
            return;
        }

        // The updating flag is set while a request is in flight; handleResponse
        // clears it.
        if (!isUpdating()) {
            OfferDataParser parser = new OfferDataParser();
            StringBuilder url = new StringBuilder();
            url.append(ApiEndpoint.getOffers.getApiUrl(this));
            url.append("?last_ts=");
            // A stored timestamp above zero asks the server for changes since then; with none
            // stored (default -1), the request carries last_ts=1000 instead.
            if (AppPreferences.getInstance(OfferDataUpdateService.this).getLong(
                    "_PREF_OFFERS_LAST_UPDATED_AT", -1L) > 0L) {
                url.append(
                        AppPreferences.getInstance(OfferDataUpdateService.this)
                                .getLong(
                                        "_PREF_OFFERS_LAST_UPDATED_AT"));
            } else {
                url.append(1000);
            }
            // Raised before send, so a check arriving while this request is in flight skips the
            // whole block.
            setUpdating(true);
            new DataRequest(this)
                    .setUrl(url.toString(), "")
                    .setCallback(this)
                    .setTag(getApplicationContext().getPackageName())
                    .setRequestCode(80)
                    .setParser(parser)
                    .send();
        }
    }

    /**
     * Example: an expiry one hour ahead gives 3600000; an expiry already passed gives a negative
     * delay, which puts the trigger in the past so AlarmManager fires it straight away.
     */
    private long getNextCheckTime() {
        // The value passed on is the delay until the stored expiry, since scheduleAlarm
        // adds its argument to elapsedRealtime as a delay.
        return getMinOfferExpiry() - System.currentTimeMillis();
    }

    private long getMinOfferExpiry() {
        long nextOfferExpiry =
                AppPreferences.getInstance(this).getLong("_PREF_MIN_OFFER_EXPIRY");
        // Long.MAX_VALUE is treated as no known expiry, and the next check is then placed one day
        // from now.
        if (nextOfferExpiry == Long.MAX_VALUE) {
            nextOfferExpiry = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
        }
        return nextOfferExpiry;
    }

    /**
     * triggerTime is a delay, not a clock time: it is added to elapsedRealtime, which does not
     * jump when the wall clock is changed.
     */
    private void scheduleAlarm(long triggerTime) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i =
                new Intent(OfferDataUpdateService.this, OfferDataUpdateService.class);
        i.setAction("com.valvavo.android.action.ACTION_CHECK_OFFERS_DATA_STATUS");
        // Request code 0 and the fixed action make each call produce the same PendingIntent, so a
        // new alarm replaces the pending one rather than adding a second.
        PendingIntent pi =
                PendingIntent.getService(OfferDataUpdateService.this, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + triggerTime, pi);
    }



    private void handleResponse(Object response2) {
        // Cleared first, so any outcome below, success or failure, lets a later check send a new
        // request.
        setUpdating(false);
        if (response2 != null) {
            ApiResponse response =
                    (ApiResponse) response2;

            if (response.getStatus() != null
                    && response.getStatus().isSuccess()) {
                AppPreferences prefs = AppPreferences.getInstance(this);
                if (response.getData() != null) {
                    OfferData offer = (OfferData) response.getData();
                    // Only refreshed data is saved and followed by a new alarm; data that is not
                    // refreshed is still broadcast, and the stored values and alarm are not
                    // touched here.
                    if (offer.isRefreshed()) {
                        prefs.putString("_PREF_OFFERS_DATA", response
                                .getRawJson().toString());
                        prefs.putLong(
                                "_PREF_OFFERS_LAST_UPDATED_AT", offer.getLastUpdated());
                        prefs.putLong("_PREF_MIN_OFFER_EXPIRY",
                                offer.getNextExpiry());
                        // Register for next alarm
                        scheduleAlarm(getNextCheckTime());
                    }
                    broadcastOffers(offer);
                } else
                    broadcastOffers(null);
            } else {
                AppUtils.logMessage("Server returned false in response of updating Offers. Actual JSON : "
                        + response.getRawJson() + ", rescheduling after 600000 millis", false);
                rescheduleUpdate();
                broadcastOffers(null);
            }
        } else {
            // A null response is treated like a failed status: retry in 600000 ms and broadcast
            // the empty action.
            rescheduleUpdate();
            AppUtils.logMessage("Not able to update Offers data, rescheduling after 600000 millis", false);
            broadcastOffers(null);
        }
    }

    private void rescheduleUpdate() {
        scheduleAlarm(600000L);
    }

    /**
     * Receivers tell the outcomes apart by action: the updated action carries the OfferData extra,
     * and the empty action carries no extra; LocalBroadcastManager sends both only within this
     * app's process.
     */
    private void broadcastOffers(OfferData offer) {
        Intent offerBroadcast = new Intent();
        if (offer != null) {
            offerBroadcast.setAction("com.valvavo.android.ACTION_OFFERS_DATA_UPDATED");
            offerBroadcast.putExtra("_INTENT_EXTRA_OFFERS_OBJECT",
                    offer);
        } else {
            offerBroadcast.setAction("com.valvavo.android.ACTION_EMPTY_OFFERS_DATA");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(offerBroadcast);
    }

    /**
     * Passes on the parsed response of the finished request; handleResponse casts it to
     * ApiResponse unless it is null.
     */
    public void handleRequest(DataRequest request) {
        handleResponse(request.getResponse());
    }
}
