/*
 * Adapts an ApiRepository to the ApiService contract. getAssetStats returns its result directly.
 * The debit, user-details and event calls pass their arguments and callback straight to the
 * repository, which reports the outcome through ResponseCallback.
 */
package com.valdano.android.sdk.data;

import com.valdano.android.sdk.base.model.AssetStatsResponse;
import com.valdano.android.sdk.base.model.Event;
import com.valdano.android.sdk.base.model.EventResponse;
import com.valdano.android.sdk.base.model.UserDetails;
import com.valdano.android.sdk.base.model.networking.request.DebitInitRequest;
import com.valdano.android.sdk.base.model.networking.response.RedirectResponse;
import com.valdano.android.sdk.data.api.ApiService;
import com.valdano.android.sdk.data.api.ResponseCallback;
import com.valdano.android.sdk.data.rest.ApiRepository;

import java.util.Map;

public class ApiServiceImpl implements ApiService {

    /**
     * Every call is handed to this repository, which is set once in the constructor.
     */
    private ApiRepository networkService;

    public ApiServiceImpl(ApiRepository networkService) {
        this.networkService = networkService;
    }

    @Override
    public AssetStatsResponse getAssetStats() {
        // Any exception from the repository is printed and swallowed, so callers get null instead
        // of an exception and must check for it.
        try {
            AssetStatsResponse response = networkService.getAssetStats();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void setVersion(int version) {

    }

    @Override
    public void initiateDebit(String id, Map<String, String> headers, DebitInitRequest request, ResponseCallback<RedirectResponse> callback) {
        // The result comes back only through the callback, so this method returns nothing.
        networkService.initiateDebit(id, headers, request, callback);
    }

    @Override
    public void getUserDetails(String id, Map<String, String> headers, ResponseCallback<UserDetails> callback) {
        networkService.getUserDetails(id, headers, callback);
    }

    @Override
    public void sendEvents(Map<String, String> headers, Event[] events, ResponseCallback<EventResponse> callback) {
        networkService.sendEvents(headers, events, callback);
    }
}
