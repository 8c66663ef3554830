/*
 * Declares the Retrofit endpoints the repository calls, each returning a GranularCall built by the
 * registered call adapter.
 */
package com.valdano.android.sdk.data.rest.service;

import com.valdano.android.sdk.base.model.AssetStatsResponse;
import com.valdano.android.sdk.base.model.Event;
import com.valdano.android.sdk.base.model.EventResponse;
import com.valdano.android.sdk.base.model.UserDetails;
import com.valdano.android.sdk.base.model.networking.request.DebitInitRequest;
import com.valdano.android.sdk.base.model.networking.response.RedirectResponse;
import com.valdano.android.sdk.data.rest.adapter.GranularCall;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * The leading slash makes the path absolute, so it resolves from the host root regardless of
     * any path in the base URL.
     */
    @GET("/app/asset-stats")
    GranularCall<AssetStatsResponse> getAssetStats();

    @POST
    GranularCall<RedirectResponse> initiateDebit(@Url String customURL, @HeaderMap Map<String, String> headers, @Body DebitInitRequest debitInitRequest);

    /**
     * Same URL and header handling as initiateDebit, but as a GET with no body.
     */
    @GET
    GranularCall<UserDetails> getUserDetails(@Url String customURL, @HeaderMap Map<String, String> headers);

    /**
     * The Gson converter serialises the whole array as one JSON array body.
     */
    @POST("/apis/v1/sdk/event")
    GranularCall<EventResponse> sendEvents(@HeaderMap Map<String, String> headers, @Body Event[] event);

}
