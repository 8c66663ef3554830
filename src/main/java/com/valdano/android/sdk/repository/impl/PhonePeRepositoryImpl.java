/*
 * Network-backed repository. Each method hands its call to ApiService with a ResponseCallback and
 * relays the outcome to the caller's DataListener through the inherited postSuccess and
 * postFailure, so listeners run on the main thread. startTransaction builds a DebitInitRequest and
 * sends it to the URL and headers taken from the TransactionRequest. All three failure callbacks
 * reduce to an ErrorInfo holding only the internal error code; the HTTP response, the ErrorCode
 * and the Throwable are not passed on. sendEvents ignores every outcome.
 */
package com.valdano.android.sdk.repository.impl;

import com.valdano.android.sdk.api.listeners.DataListener;
import com.valdano.android.sdk.base.model.ErrorInfo;
import com.valdano.android.sdk.base.model.Event;
import com.valdano.android.sdk.base.model.EventResponse;
import com.valdano.android.sdk.base.model.PhonePeContext;
import com.valdano.android.sdk.base.model.SDKContext;
import com.valdano.android.sdk.base.model.TransactionRequest;
import com.valdano.android.sdk.base.model.UserDetails;
import com.valdano.android.sdk.base.model.networking.request.DebitInitRequest;
import com.valdano.android.sdk.base.model.networking.response.RedirectResponse;
import com.valdano.android.sdk.base.types.ErrorCode;
import com.valdano.android.sdk.data.internal.ErrorInfoInternal;
import com.valdano.android.sdk.data.api.ApiService;
import com.valdano.android.sdk.data.api.ResponseCallback;
import com.valdano.android.sdk.repository.PhonePeRepository;

import java.util.Map;

import retrofit2.Response;

/**
 * Implementation to access all SDK related Network requests.
 */
public class PhonePeRepositoryImpl extends MainThreadDispatcher implements PhonePeRepository {

    /**
     * Set once in the constructor and shared by all three requests.
     */
    private ApiService apiClient;

    /**
     * The client is not null-checked here; a null value only fails when the first request is made.
     */
    public PhonePeRepositoryImpl(ApiService apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Helper to create a DebitRequest for Transaction Initialization.
     *
     * @param request {@link TransactionRequest} data entered by developer for initiating.
     * @param context {@link SDKContext} containing device information of the User.
     * @return DebitInitRequest
     */
    private DebitInitRequest buildDebitRequest(TransactionRequest request, SDKContext context, PhonePeContext phonePeContext) {

        // Only the request's data goes into the body; the API URL and header map are sent as
        // separate arguments in startTransaction.
        DebitInitRequest debitRequest = new DebitInitRequest();
        debitRequest.setData(request.getData());
        debitRequest.setSdkContext(context);
        debitRequest.setPhonePeContext(phonePeContext);

        return debitRequest;
    }

    @Override
    public void startTransaction(String userId, TransactionRequest request,
                                 SDKContext sdkContext,PhonePeContext phonePeContext,
                                 final DataListener<RedirectResponse> redirectResponseListener) {
        // The endpoint URL comes from the request itself, not from a fixed path, so each
        // TransactionRequest decides where the debit is sent.
        apiClient.initiateDebit(request.getAPIUrl(), request.getHeaderMap(), buildDebitRequest(request, sdkContext,phonePeContext),
                new ResponseCallback<RedirectResponse>() {
                    @Override
                    public void onSuccess(Response<RedirectResponse> data) {
                        // Retrofit's Response.body() can be null, and a null body is passed to the
                        // listener's onSuccess as it is.
                        postSuccess(data.body(), redirectResponseListener);
                    }

                    @Override
                    public void onResponseError(ErrorInfoInternal errorInfo, Response<?> rawResponse) {
                        // Error responses from the server reach the listener only as the code from
                        // the internal error info.
                        postFailure(new ErrorInfo(errorInfo.getCode()), redirectResponseListener);
                    }

                    @Override
                    public void onFailure(ErrorInfoInternal errorInfo, ErrorCode errorCode, Response<?> rawResponse) {
                        // The errorCode argument, such as UNAUTHENTICATED or
                        // TOKEN_REFRESH_FAILURE, is dropped, so listeners cannot tell an
                        // authentication failure apart from other failures.
                        postFailure(new ErrorInfo(errorInfo.getCode()), redirectResponseListener);
                    }

                    @Override
                    public void onError(ErrorInfoInternal errorInfo, Throwable t) {
                        // Transport errors arrive here with a Throwable that is not surfaced; only
                        // the internal code is kept.
                        postFailure(new ErrorInfo(errorInfo.getCode()), redirectResponseListener);
                    }


                });
    }

    @Override
    public void fetchUserDetails(String userId, Map<String, String> headerMap,
                                 final DataListener<UserDetails> userDetailsListener) {
        // userId and the headers go straight to the API client, and the result arrives
        // asynchronously through the callback below.
        apiClient.getUserDetails(userId, headerMap, new ResponseCallback<UserDetails>() {
            @Override
            public void onSuccess(Response<UserDetails> data) {
                // The listener gets the raw UserDetails; it decides whether the user was found by
                // calling doesUserExist, not this class.
                postSuccess(data.body(), userDetailsListener);
            }

            @Override
            public void onResponseError(ErrorInfoInternal errorInfo, Response<?> rawResponse) {
                postFailure(new ErrorInfo(errorInfo.getCode()), userDetailsListener);
            }

            @Override
            public void onFailure(ErrorInfoInternal errorInfo, ErrorCode errorCode, Response<?> rawResponse) {
                postFailure(new ErrorInfo(errorInfo.getCode()), userDetailsListener);
            }

            @Override
            public void onError(ErrorInfoInternal errorInfo, Throwable t) {
                postFailure(new ErrorInfo(errorInfo.getCode()), userDetailsListener);
            }
        });
    }

    @Override
    public void sendEvents(Map<String, String> headerMap, Event[] eventDetailsList, final DataListener<EventResponse> eventResponseListener) {
        // Event results are not reported to the listener.
        apiClient.sendEvents(headerMap, eventDetailsList, new ResponseCallback<EventResponse>() {
            // With every body empty, the response body is never read, and nothing is retried or
            // reported on failure.
            @Override
            public void onSuccess(Response<EventResponse> data) {
            }

            @Override
            public void onResponseError(ErrorInfoInternal errorInfo, Response<?> rawResponse) {
            }

            @Override
            public void onFailure(ErrorInfoInternal errorInfo, ErrorCode errorCode, Response<?> rawResponse) {
            }

            @Override
            public void onError(ErrorInfoInternal errorInfo, Throwable t) {
            }
        });
    }
}
