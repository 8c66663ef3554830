/*
 * Declares the SDK's server calls. getAssetStats returns its result to the caller directly, while
 * initiateDebit, getUserDetails and sendEvents take request headers and report back through a
 * typed ResponseCallback.
 */
package com.valdano.android.sdk.data.api;

import com.valdano.android.sdk.base.model.AssetStatsResponse;
import com.valdano.android.sdk.base.model.Event;
import com.valdano.android.sdk.base.model.EventResponse;
import com.valdano.android.sdk.base.model.UserDetails;
import com.valdano.android.sdk.base.model.networking.request.DebitInitRequest;
import com.valdano.android.sdk.base.model.networking.response.RedirectResponse;

import java.util.Map;

public interface ApiService {

    AssetStatsResponse getAssetStats();

    void setVersion(int version);

    /**
     * On success the callback receives a RedirectResponse.
     */
    void initiateDebit(String id, Map<String, String> headers, DebitInitRequest debitInitRequest,
                       ResponseCallback<RedirectResponse> callback);

    void getUserDetails(String id, Map<String, String> headers, ResponseCallback<UserDetails> callback);

    void sendEvents(Map<String, String> headers, Event[] event, ResponseCallback<EventResponse> callback);
}
