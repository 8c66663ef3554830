/*
 * Wraps the REST calls the SDK makes. Each call gets its service from the shared ServiceFactory,
 * using a base URL that NetworkConstants picks for the current environment. Asset stats are
 * fetched synchronously, and a non-2xx reply becomes an exception. Debit initiation, user details
 * and event sending are enqueued and report through the caller's ResponseCallback. The factory
 * caches services per base URL and every base URL is looked up on each call, so a change of
 * environment or saved host takes effect on the next call without rebuilding this object.
 */
package com.valdano.android.sdk.data.rest;

import android.content.Context;

import com.valdano.android.sdk.base.model.AssetStatsResponse;
import com.valdano.android.sdk.base.model.Event;
import com.valdano.android.sdk.base.model.EventResponse;
import com.valdano.android.sdk.base.model.UserDetails;
import com.valdano.android.sdk.base.model.networking.request.DebitInitRequest;
import com.valdano.android.sdk.base.model.networking.response.RedirectResponse;
import com.valdano.android.sdk.data.api.ResponseCallback;
import com.valdano.android.sdk.data.rest.service.ApiService;
import com.valdano.android.sdk.device.CryptoUtils;

import java.util.Map;

import retrofit2.Response;

public class ApiRepository {

    private ServiceFactory serviceFactory;

    private Context context;

    public ApiRepository(ServiceFactory serviceFactory, Context context) {
        this.serviceFactory = serviceFactory;
        // Keeps the application context rather than the caller's, so a long-lived repository holds
        // no Activity; it is used only to read the saved host overrides.
        this.context = context.getApplicationContext();
    }

    /**
     * Blocks the calling thread until the reply arrives, so it must not run on the main thread; it
     * uses the unversioned base URL.
     */
    public AssetStatsResponse getAssetStats() throws Exception {
        Response<AssetStatsResponse> response = this.serviceFactory.createService(
                NetworkConstants.getApiBaseUrl(this.context), ApiService.class).getAssetStats().execute();
        if (!response.isSuccessful()) {
            // A null or empty HTTP reason phrase falls back to the literal "Error"; the error body
            // is not read.
            String errorMessage = CryptoUtils.isNullOrEmpty(response.message())
                                  ? "Error" : response.message();
            throw new Exception(errorMessage);
        }
        // The body can be null for a 2xx reply without content, such as 204.
        return response.body();
    }

    public void initiateDebit(String customUrl, Map<String, String> headers, DebitInitRequest debitInitRequest, ResponseCallback<RedirectResponse> callback) {
        final String defaultURL = NetworkConstants.getApiBaseUrlWithVersion(this.context) + "debit";
        final String url = customUrl != null ?
                           NetworkConstants.getApiBaseUrl(this.context) + customUrl :
                           defaultURL;
        this.serviceFactory.createService(NetworkConstants.getApiBaseUrlWithVersion(this.context),
                                          ApiService.class)
                           .initiateDebit(url,
                                          headers,
                                          debitInitRequest)
                           .enqueue(callback);
    }

    /**
     * Retrofit resolves customURL against the versioned base: a relative value such as "user"
     * becomes ".../v3/user", and an absolute URL replaces the base entirely.
     */
    public void getUserDetails(String customURL, Map<String, String> headers, ResponseCallback<UserDetails> callback) {
        this.serviceFactory.createService(NetworkConstants.getApiBaseUrlWithVersion(this.context),
                                          ApiService.class)
                           .getUserDetails(customURL,
                                           headers)
                           .enqueue(callback);
    }

    /**
     * The service path starts with a slash, so the "/v3/" of the versioned base is dropped and
     * events go to a path from the host root.
     */
    public void sendEvents(Map<String, String> headers, Event[] events, ResponseCallback<EventResponse> customCallback) {
        this.serviceFactory.createService(NetworkConstants.getApiBaseUrlWithVersion(this.context),
                                          ApiService.class)
                           .sendEvents(headers, events)
                           .enqueue(customCallback);
    }
}
