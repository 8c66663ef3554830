/*
 * Lets the web view launch an external app through an Android chooser and reports the outcome
 * back. fireIntent parses an IntentRequest, keeps its ids and redirect URL in the handler field,
 * and either starts the chooser for a result or reports an error code at once. The host activity
 * must pass its onActivityResult here; the launcher then sends a cancelled flag through
 * onBridgeCallBack and, if a redirect URL was built, calls onIntentResult. Only the latest
 * request's data is kept, so a new fireIntent replaces what an earlier result would report
 * against.
 */
package com.valdano.android.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.valdano.android.sdk.R;
import com.valdano.android.sdk.data.internal.model.ErrorData;
import com.valdano.android.sdk.data.internal.model.EventPayload;
import com.valdano.android.sdk.data.internal.model.IntentRequest;
import com.valdano.android.sdk.data.internal.model.ResponseEnvelope;
import com.valdano.android.sdk.data.internal.model.ResultPayload;
import com.valdano.android.sdk.data.rest.NetworkConstants;

import java.io.Serializable;

public class IntentLauncher {

    private Context context;
    private BridgeCallback callback;

    private Gson gson;
    private IntentData handler;

    /**
     * Shared and mutable; used both to start the chooser and to recognise its result, so changing
     * it between those calls makes the result be ignored.
     */
    public static int requestCode = 786;

    public IntentLauncher(Context context, IntentData intentData, Gson gson, BridgeCallback callback) {

        this.context = context;
        this.handler = intentData;
        this.gson = gson;
        this.callback = callback;
    }

    /**
     * Sends the error code as the options JSON with an empty result payload and no event payload;
     * nothing is sent when d is null.
     */
    private void reportIntentStatus(IntentLauncher.IntentData d, String error) {

        ErrorData parsedErrorData = new ErrorData();
        parsedErrorData.errorCode = error;

        String errorStatus = gson.toJson(parsedErrorData, ErrorData.class);

        ResponseEnvelope requestResponsePayload = new ResponseEnvelope();
        requestResponsePayload.setData(new ResultPayload());
        String requestResponseJson = gson.toJson(requestResponsePayload, ResponseEnvelope.class);

        if (d != null) {
            // The transactionId slot goes out as commandType and the status slot as callbackId;
            // fireIntent fills them with its callbackId and requestId.
            forwardEvent(d.getTransactionId(), errorStatus, null, d.getStatus(), requestResponseJson);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == IntentLauncher.requestCode) {

            // Only RESULT_CANCELED counts as cancelled; RESULT_OK or any other code sends
            // cancelled false.
            boolean result = (resultCode == Activity.RESULT_CANCELED);
            ResponseEnvelope intentResult = new ResponseEnvelope<>();
            ResultPayload resultPayload = new ResultPayload();
            resultPayload.setCancelled(result);

            intentResult.setData(resultPayload);
            String requestResponse = gson.toJson(intentResult, ResponseEnvelope.class);

            String resultJson = gson.toJson(EventPayload.DEFAULT, EventPayload.class);

            // report the chooser result back to the web view
            IntentLauncher.IntentData intentData = handler;
            if (intentData != null) {
                forwardEvent(intentData.getTransactionId(), null, resultJson, intentData.getStatus(), requestResponse);
            }

            // hand the redirect url to the callback
            IntentLauncher.IntentData redirectData = handler;
            // Runs after the event is forwarded, and only when fireIntent had a redirect path.
            if (redirectData != null && redirectData.getRedirectUrl() != null) {
                callback.onIntentResult(redirectData.getRedirectUrl());
            }
        }
    }

    public void forwardEvent(String commandType, String optionsJson, String eventPayloadJson,
                             String callbackId, String requestJson) {

        callback.onBridgeCallBack(commandType, optionsJson, eventPayloadJson, callbackId, requestJson);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void fireIntent(String requestId, String request, String callbackId) {

        IntentRequest mRequest = gson.fromJson(request, IntentRequest.class);
        String mUrl = null;
        if (mRequest.getRedirectPath() != null) {
            // Plain concatenation of the API base URL and the path; no separator is added between
            // them.
            mUrl = NetworkConstants.getApiBaseUrl(context) + mRequest.getRedirectPath();
        }
        handler = new IntentData(requestId, callbackId, mUrl);
        // Defaults to ACTION_VIEW unless the request names another action.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (mRequest.getAction() != null) {
            intent = new Intent(mRequest.getAction());
        }

        intent.setData(Uri.parse(mRequest.getUri()));

        CharSequence charSequence = context.getString(R.string.pay_with);
        if (mRequest.getChooserTitle() != null) {
            charSequence = mRequest.getChooserTitle();
        }

        // Starting for a result needs an Activity; any other context reports
        // NO_COMPATIBLE_APPS_FOUND, while an Activity with no app able to handle the intent
        // reports INTENT_INVOCATION_FAILED.
        if (context instanceof Activity) {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                callback.onIntentPrepared(handler);
                ((Activity) context).startActivityForResult(Intent.createChooser(intent, charSequence), requestCode);
            } else {
                reportIntentStatus(handler, "INTENT_INVOCATION_FAILED");
            }
        } else {
            reportIntentStatus(handler, "NO_COMPATIBLE_APPS_FOUND");
        }
    }

    /**
     * Serializable, so it can be stored in a Bundle or Intent extra.
     */
    public static class IntentData implements Serializable {

        private String status, transactionId, redirectUrl;

        public IntentData(String status, String transactionId, String redirectUrl) {
            this.status = status;
            this.transactionId = transactionId;
            this.redirectUrl = redirectUrl;
        }

        public String getStatus() {
            return status;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }

}
