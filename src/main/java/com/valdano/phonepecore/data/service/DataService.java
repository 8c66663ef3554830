/*
 * Runs network requests that arrive as intents, passing each one through a list of interceptors
 * before it reaches the network client. onCreate injects the Gson instance, the client, both
 * interceptors and the response processor, then builds the interceptor list. onHandleIntent reads
 * the request, a code and the string extras, and then either forwards a cancel to every
 * interceptor or dispatches the request. Each network outcome reaches ResponseHandler, which turns
 * it into a numeric code and lets the interceptors see it first. The code goes to the
 * ResponseProcessor only when no interceptor claims it.
 */
package com.valdano.phonepecore.data.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.valdano.networkclient.NetworkClient;
import com.valdano.networkclient.logging.Logger;
import com.valdano.networkclient.logging.LoggerFactory;
import com.valdano.networkclient.model.NetworkRequest;
import com.valdano.networkclient.rest.InvalidRequestError;
import com.valdano.networkclient.rest.InvalidResponseError;
import com.valdano.networkclient.rest.ResponseCallback;
import com.valdano.networkclient.rest.error.ApiError;
import com.valdano.phonepecore.R;
import com.valdano.phonepecore.data.processor.ResponseProcessor;
import com.valdano.phonepecore.error.ErrorCodeMapper;
import com.valdano.phonepecore.injection.component.DataServiceComponent;
import com.valdano.phonepecore.util.NetworkUtils;

import h.l;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataService extends IntentService {

    /**
     * Nothing in this class assigns Gson, the client, the two interceptors or the processor; the
     * inject call in onCreate is the only setup step before they are used.
     */
    Gson gson;
    NetworkClient networkClient;

    RequestInterceptor primaryInterceptor;

    RequestInterceptor secondaryInterceptor;

    /**
     * onCreate builds this list with the primary interceptor first and the secondary second. Every
     * request, cancel and response walks it in that order.
     */
    private List<RequestInterceptor> interceptors;

    ResponseProcessor responseProcessor;

    private final Logger logger = LoggerFactory.getLogger(DataService.class);

    public DataService() {
        super(DataService.class.getName());
    }

    /**
     * Reads the parcelable stored under the "request" key, and gives null when the intent has no
     * such extra.
     */
    private NetworkRequest extractRequest(Intent intent) {
        return intent.getParcelableExtra("request");
    }

    /**
     * Lets the interceptors veto the request. If any of them returns true from interceptRequest,
     * nothing is sent and no ResponseHandler is created.
     */
    public void dispatchRequest(NetworkRequest request,
                                int requestCode,
                                HashMap<String, String> extras) {
        if (runInterceptors(request, requestCode, extras)) {
            // request dispatch blocked by interceptor
        } else {
            sendRequest(request, requestCode, extras);
        }
    }

    /**
     * Skips the interceptors and hands the request straight to the network client. A new
     * ResponseHandler holds the request, code and extras so the outcome can be matched back to
     * them.
     */
    public void sendRequest(NetworkRequest req, int requestCode, HashMap<String, String> extras) {
        if (logger.isEnabled()) {
            logger.log("Requesting with request code:" + requestCode + ", request " +
                    "type:" + req.getRequestType());
        }
        networkClient.execute(req, new ResponseHandler(req, requestCode, extras));
    }

    /**
     * Tells each interceptor, in list order, about the cancel. The int passed here is the
     * request_type extra, not a request code.
     */
    private void notifyInterceptors(NetworkRequest req, int code, HashMap<String, String> extras) {
        for (RequestInterceptor interceptor : interceptors) {
            interceptor.onCancel(this, req, code, extras);
        }
    }

    /**
     * The call comes before the OR, so every interceptor runs even after one has returned true.
     * For example, primary true and secondary false gives true, with both called.
     */
    private boolean runInterceptors(NetworkRequest req, int code, HashMap<String, String> extras) {
        boolean stopped = false;
        for (RequestInterceptor interceptor : interceptors) {
            stopped = interceptor.interceptRequest(this, req, code, extras) || stopped;
        }
        return stopped;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must run before the list is built, because the list captures the two
        // interceptor fields as they are at this moment.
        DataServiceComponent.Initializer.init(this.getApplicationContext()).inject(this);
        this.interceptors = new ArrayList<>(2);
        this.interceptors.add(primaryInterceptor);
        this.interceptors.add(secondaryInterceptor);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped and produces no callback.
        if (intent != null) {
            HashMap<String, String> extras;
            NetworkRequest request = extractRequest(intent);
            // Unchecked cast: the "extras" value must be a HashMap of strings, or it is null when
            // absent; null is passed on unchanged.
            extras = (HashMap<String, String>) intent.getSerializableExtra("extras");

            // The cancel_request flag picks the branch. When it is false or missing, the intent is
            // handled as a new request.
            if (intent.getBooleanExtra("cancel_request", false)) {
                //We need to cancel this request
                final int requestType = intent.getIntExtra("request_type", -1);

                if (logger.isEnabled()) {
                    logger.log("[DataService] onHandleIntent handling request with request type "
                            + request.getRequestType() + " request requestType " + requestType);
                }
                handleCancel(request, requestType, extras);
            } else {
                // A missing request_code defaults to -1, and the request is still dispatched with
                // it.
                final int requestCode = intent.getIntExtra("request_code", -1);
                if (logger.isEnabled()) {
                    logger.log("[DataService] onHandleIntent handling request with request type "
                            + request.getRequestType() + " request requestType " + requestCode);

                }
                dispatchRequest(request, requestCode, extras);
            }
        }
    }

    private void handleCancel(NetworkRequest req,
                              int requestType,
                              HashMap<String, String> extras) {
        notifyInterceptors(req, requestType, extras);
    }

    /**
     * Callback bound to one request. Each callback method turns its outcome into an int code and
     * goes through handleFailure, handleErrorWithMessage or handleSuccess, and all three give the
     * interceptors first refusal.
     */
    private class ResponseHandler implements ResponseCallback {

        private NetworkRequest request;
        private int requestCode;
        private HashMap<String, String> extras;

        ResponseHandler(NetworkRequest request,
                        int requestCode,
                        HashMap<String, String> extras) {
            this.request = request;
            this.requestCode = requestCode;
            this.extras = extras;
        }

        /**
         * Handles outcomes that carry no server message: the processor gets the error_unknown
         * string as the message and a null error payload.
         */
        private void handleFailure(int responseErrorCode) {
            if (!runResponseInterceptors(null, request, requestCode, extras, responseErrorCode)) {
                responseProcessor.processError(request.getRequestType(), requestCode, responseErrorCode,
                        getString(R.string.error_unknown), extras, null);
            }
        }

        /**
         * Works like handleFailure but passes the caller's message and error string to the
         * processor instead of the defaults.
         */
        private void handleErrorWithMessage(int errorCode, String message, String error) {
            if (!runResponseInterceptors(null, request, requestCode, extras, errorCode)) {
                if (logger.isEnabled()) {
                    logger.log("Processing errors with request code:" + requestCode + ", " +
                            "request type:" + request.getRequestType());
                }
                responseProcessor.processError(request.getRequestType(), requestCode, errorCode, message,
                        extras, error);
            }
        }

        /**
         * Uses the same run-all, OR-ed pattern as runInterceptors. lResponse is null on every
         * failure path and holds the response only on success.
         */
        private boolean runResponseInterceptors(l lResponse,
                                                NetworkRequest req,
                                                int requestCode, HashMap<String, String> extras,
                                                int responseErrorCode) {
            boolean stopped = false;
            for (RequestInterceptor interceptor : interceptors) {
                stopped = interceptor.interceptResponse(lResponse, DataService.this, responseErrorCode, req,
                        requestCode, extras)
                        || stopped;
            }
            return stopped;
        }

        /**
         * On success the interceptors get 7000 in the code parameter, the same parameter through
         * which they receive failure codes.
         */
        private void handleSuccess(l lResponse) {
            if (!runResponseInterceptors(lResponse, request, requestCode, extras,
                    7000)) {
                if (logger.isEnabled()) {
                    logger.log("Processing success with request code:" + requestCode + ", request " +
                            "type:" + request.getRequestType());
                }
                responseProcessor.processSuccess(lResponse, request.getRequestType(), requestCode, extras);
            }
        }

        @Override
        public void onClientError(ApiError error, l response) {
            if (logger.isEnabled()) {
                logger.log("clientError  with response:" + response);
            }
            if (error != null) {
                // ApiError codes go through ErrorCodeMapper before reaching the processor, and the
                // whole error object is serialized with Gson as the error payload.
                handleErrorWithMessage(ErrorCodeMapper.map(error.getCode()), error.getMessage(), gson.toJson(error));
            } else {
                // Without an ApiError the client error falls back to code 2000 and the
                // unknown-error message.
                handleFailure(2000);
            }
        }

        @Override
        public void onInvalidRequest(InvalidRequestError invalidRequestError) {
            if (logger.isEnabled()) {
                logger.log("invalidRequestError");
            }
            handleFailure(12000);
        }

        @Override
        public void onInvalidResponse(InvalidResponseError invalidResponseError) {
            if (logger.isEnabled()) {
                logger.log("invalidResponseError");
            }
            handleFailure(10000);
        }

        @Override
        public void onSuccess(l response) {
            // Logging is skipped when a() returns null, but handleSuccess runs either way.
            if (logger.isEnabled() && response.a() != null) {
                logger.log("Success  with response:" + response.a().toString());
            }
            handleSuccess(response);
        }

        @Override
        public void onIOException(IOException e) {
            if (logger.isEnabled()) {
                logger.log("IOException with e:" + e.getMessage());
            }
            // An IOException is split by connectivity at the time of the callback: 9000 when
            // NetworkUtils reports a connection, 3000 when it does not.
            if (NetworkUtils.isConnected(DataService.this)) {
                handleFailure(9000);
            } else {
                handleFailure(3000);
            }
        }

        @Override
        public void onUnexpectedError(Throwable throwable) {
            if (logger.isEnabled()) {
                logger.log("unexpectedError " + throwable.getMessage());
            }
            handleFailure(5000);
        }

        @Override
        public void onErrorResponse(ApiError error, l response) {
            if (logger.isEnabled()) {
                // Uses the same mapping as the non-null branch of onClientError; retryAfter is
                // only logged and not passed on.
                logger.log("Client error with errorCode:" + error.getCode() + " message:" + error.getMessage() +
                        " retryAfter:" + error.getRetryAfter());
            }
            handleErrorWithMessage(ErrorCodeMapper.map(error.getCode()), error.getMessage(), gson.toJson(error));
        }

        /**
         * This and the status callbacks below each map to one fixed code through handleFailure.
         * The response object is never forwarded to the processor.
         */
        @Override
        public void onUnauthenticated(l response) {
            if (logger.isEnabled()) {
                logger.log("unauthenticated  with response:" + response);
            }
            handleFailure(1000);
        }

        @Override
        public void onServerError(l response) {
            if (logger.isEnabled()) {
                logger.log("serverError  with response:" + response);
            }
            handleFailure(4000);
        }

        @Override
        public void onTokenExpired(l response) {
            if (logger.isEnabled()) {
                logger.log("token expired");
            }
            handleFailure(8000);
        }

        @Override
        public void onForbidden(l response) {
            if (logger.isEnabled()) {
                logger.log("forBidden error");
            }
            handleFailure(13000);
        }

        @Override
        public void onPreconditionFailed(l lResponse) {
            if (logger.isEnabled()) {
                logger.log("precondition  failed error");
            }
            // The only fixed-code failure with a custom message: it sends 17000, the precondition
            // string, and the literal "preConditionFailed" as the error payload instead of Gson
            // output.
            handleErrorWithMessage(17000,
                    getString(R.string.error_precondition_failed),
                    "preConditionFailed"
            );
        }

    }

}
