package com.valdano.android.sdk.repository;

import com.valdano.android.sdk.api.listeners.DataListener;
import com.valdano.android.sdk.base.model.Event;
import com.valdano.android.sdk.base.model.EventResponse;
import com.valdano.android.sdk.base.model.PhonePeContext;
import com.valdano.android.sdk.base.model.SDKContext;
import com.valdano.android.sdk.base.model.TransactionRequest;
import com.valdano.android.sdk.base.model.UserDetails;
import com.valdano.android.sdk.base.model.networking.response.RedirectResponse;

import java.util.Map;

/**
 * Repository to access all SDK related Network requests.
 */
public interface PhonePeRepository {

    /**
     * Send a batch of events.
     */
    void sendEvents(Map<String, String> headerMap, Event[] eventDetailsList, DataListener<EventResponse> eventResponseListener);

    /**
     * Fetch user details.
     */
    void fetchUserDetails(String userId, Map<String, String> headerMap, DataListener<UserDetails> userDetailsListener);

    /**
     * Start a Transaction using the given info.
     */
    void startTransaction(String userId, TransactionRequest transactionRequest, SDKContext sdkContext, PhonePeContext phonePeContext,
                          DataListener<RedirectResponse> redirectResponseListener);

}
