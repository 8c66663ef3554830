/*
 * Posts a recommendation response, built from the intent extras RequestId, A4pId, Sku and
 * Response, as a JSON body to the recommendation-response endpoint. When offline, the same intent
 * is sent back to this service by alarm ten minutes later, so a retry passes through
 * onHandleIntent again. Results arrive through executeResult or the Volley listener methods, and
 * the outcomes the code recognises end in a long Toast.
 */
package com.valvavo.android.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valvavo.android.R;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.network.DataRequest;
import com.valvavo.android.network.RequestCallback;
import com.valvavo.android.network.ServiceRequest;
import com.valvavo.android.parser.RecommendationResponseParser;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.util.Logger;
import com.valvavo.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that sends a social recommendation response to the server,
 * retrying later when there is no network.
 */
public class SendRecommendationService extends IntentService implements Response.ErrorListener,
        Response.Listener, RequestCallback {

    @Override
    public void executeResult(ServiceRequest serviceRequest) {
        // Hands the parsed response to onResponse, so the RequestCallback and Volley paths share
        // one handler.
        onResponse(serviceRequest.getResponse());
    }

    public SendRecommendationService() {
        super(SendRecommendationService.class.getSimpleName());
    }

    public SendRecommendationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!AppUtils.isNetworkConnected(this)) {
            // Nothing is sent now; the whole intent, extras included, is copied into the retry
            // alarm.
            scheduleRetry(intent, 10 * 60 * 1000L);
            return;
        } else {
            try {
                sendRecommendation(intent.getStringExtra("RequestId"),
                        intent.getStringExtra("A4pId"), intent.getStringExtra("Sku"),
                        intent.getStringExtra("Response"));
            } catch (JSONException e) {
                // A JSONException while building the body is only logged, and the intent is
                // dropped without a retry.
                Logger.error(e.getMessage(), e);
            }

        }
    }

    /**
     * Builds a JSON body whose keys repeat the intent extra names, sends it with method code 2 and
     * request code 127, and parses the reply with RecommendationResponseParser.
     */
    private void sendRecommendation(String requestId, String A4pId, String Sku,
            String responseUrl) throws JSONException {
        String endPoint = ApiEndpoint.getSocialRecommendationResponse.getApiUrl(this);
        new DataRequest(this)
                .setUrl(endPoint, null)
                .setRequestCode(127)
                .setCallback(this)
                .setBody(
                        new JSONObject().put("RequestId", requestId).put("A4pId", A4pId)
                                .put("Sku", Sku).put("Response", responseUrl)
                                .toString())
                .setMethod(2)
                .setParser(new RecommendationResponseParser())
                .execute();
    }

    private void scheduleRetry(Intent intent, long retryDelay) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent newIntent = new Intent(intent);
        // A request code taken from the recommendation (request and product) keeps each one as its
        // own pending intent, so a later retry does not overwrite the extras of another one.
        int requestCode = (intent.getStringExtra("RequestId") + "/" + intent.getStringExtra("Sku")).hashCode();
        // The same request and product pair gives the same code and intent, so a new retry for it
        // replaces the earlier alarm and FLAG_UPDATE_CURRENT stores the latest extras.
        PendingIntent pi =
                PendingIntent.getService(this, requestCode, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + retryDelay, pi);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The Volley error's message is passed on as is and may be null.
        showError(error.getMessage());
    }

    @Override
    public void onResponse(Object response) {
        String errorMessage;
        if (response != null) {
            ApiResponse responseObj = (ApiResponse) response;
            // Only type 127, the same number the request is sent with, is handled; any other type
            // shows nothing.
            switch (responseObj.getType()) {
                case 127:
                    // Subtype 1 passes an empty message, subtype 6 passes the server's message,
                    // and subtypes not listed here show nothing.
                    if (responseObj.getSubType() == 1) {
                        showError("");
                    } else if (responseObj.getSubType() == 6) {
                        showError(responseObj.getMessage());
                    } else if (responseObj.getSubType() == 5) {
                        errorMessage = null;
                        // Subtype 5 joins all error strings with no separator, e.g. ["Bad id",
                        // "Try later"] gives "Bad idTry later"; a null or empty list leaves the
                        // message null.
                        if (responseObj.getErrors() != null && responseObj.getErrors().size() > 0) {
                            for (int i = 0; i < responseObj.getErrors().size(); i++) {
                                if (errorMessage == null) {
                                    errorMessage = responseObj.getErrors().get(i);
                                } else {
                                    errorMessage += responseObj.getErrors().get(i);
                                }
                            }
                        }
                        showError(errorMessage);
                    }
                    break;
            }
        } else {
            // No response received
            showError(null);
        }

    }

    private void showError(String errorMessage) {
        // When StringUtils.isEmpty reports the message empty, the common error string from
        // resources is shown in its place.
        if (StringUtils.isEmpty(errorMessage)) {
            errorMessage = getResources().getString(R.string.common_error_msg);
        }

        Toast.makeText(SendRecommendationService.this, errorMessage, Toast.LENGTH_LONG).show();

    }

}
