package com.valvavo.android.auth;

import android.content.Context;

import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.CommonParams;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.valvavo.network2.ApiCallback;
import com.valvavo.network2.HttpClient;
import com.valvavo.network2.RetryInterceptor;
import com.valvavo.network3.HttpClientFactory;
import com.valvavo.network3.PersistentCookieJar;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Implements the OkHttp Authenticator
 * Declares the function to refresh tokens with the server based on the AT caught in request
 * Also implements refresh token api calls. Results are notified through a TokenResult
 * TokenListener is for asynchronous requests to notify token results
 */

public class TokenAuthenticator implements Authenticator {
    private static volatile TokenAuthenticator instance;
    /**
     * Holds the access token that was replaced by the last successful refresh, used to detect
     * requests sent with an already replaced token.
     */
    private String accessTokenCache = "";

    private TokenAuthenticator() {
        //Strictly singleton - to be locked to the class
    }

    public static TokenAuthenticator getInstance() {
        if (instance == null)
            synchronized (TokenAuthenticator.class) {
                if (instance == null)
                    instance = new TokenAuthenticator();
            }

        return instance;
    }

    /**
     * Override the okhttp authenticate method to refresh the token using current rt
     * AT or RT if sent are compared to the cache and the store to check if are active
     *
     * @param route    Contains the current host and url details.
     * @param response The response uses to build the retry call with modified authentication headers
     * @return request using modified token headers or null if failure result
     * @throws IOException in case API errors. But to be handled in the caller implementations
     */
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // Class-level lock serialises refreshes, so concurrent 401s wait and then see the updated
        // cache instead of refreshing again.
        synchronized (TokenAuthenticator.class) {

            //Read the 'access token' from failed request
            String accessTokenSent = response.request().header("At");
            // A request already marked by buildRetryRequest is not retried again, preventing an
            // endless authenticate loop.
            if (isAlreadyRetried(response)) return null;

            TokenResult tokenResult;

            // A refresh token is usable only together with the sent access token; otherwise the
            // user is logged out before a fresh access token is requested.
            if (!StringHelper.isBlank(accessTokenSent) && !StringHelper.isBlank(TokenStore.getInstance().getRefreshToken()))
                tokenResult = requestWithRefreshToken(accessTokenSent); //Using accessToken sent and refresh token in store call the refresh token api
            else {
                clearSession();
                tokenResult = requestAccessToken(accessTokenSent); //Using accessToken sent call the access token api
            }

            // A null return tells OkHttp to give up and deliver the failed response.
            return buildRetryRequest(response, tokenResult);
        }
    }

    private boolean isAlreadyRetried(Response response) {
        String auth = response.request().header("authorization");
        // The marker is the header value "1" added on the retry.
        return !StringHelper.isBlank(auth) && auth.equalsIgnoreCase("1");
    }

    private Request buildRetryRequest(Response response, TokenResult tokenResult) {
        switch (tokenResult.getStatus()) {
            case SUCCESS:
                // Replaces the sent access token and adds the retry marker checked by
                // isAlreadyRetried.
                return response.request().newBuilder()
                        .removeHeader("At")
                        .addHeader("At", tokenResult.getAccessToken())
                        .addHeader("authorization", "1")
                        .build();
            case FAILURE_WITH_LOGOUT:
                logAuthEvent("RT FAILED LOGOUT", String.valueOf(tokenResult.statusCode) + tokenResult.getErrorMessage());
                // Only a 401 from the refresh call ends the session.
                clearSession();
                return null;
            case FAILURE_RT:
                logAuthEvent("RT FAILED", String.valueOf(tokenResult.statusCode) + tokenResult.getErrorMessage());
                return null;
            case FAILURE_AT:
                logAuthEvent("AT FAILED", String.valueOf(tokenResult.statusCode) + tokenResult.getErrorMessage());
                return null;
        }

        return null;
    }

    /**
     * Call the AT api synchronously.
     * the response is analysed against cached values.If match, Api is not called again
     *
     * @param accessToken accessToken sent with the failed request
     * @return tokenResult containing refresh status
     */
    public TokenResult requestAccessToken(String accessToken) {

        TokenResult tokenResult = new TokenResult();

        // If the sent token equals the cached replaced one, another thread already refreshed, so
        // the stored token is reused without a call.
        if (isAccessTokenStale(accessToken)) {
            ApiEndpoint api = ApiEndpoint.getAuthToken;
            Context context = Valvavo.getInstance().getApplicationContext();
            String authTokenUrl = api.getApiUrl(context);
            HttpClient.RequestBuilder requestBuilder = new HttpClient.RequestBuilder(authTokenUrl);
            requestBuilder.setHeaders(CommonParams.buildAuthHeaders());
            try (okhttp3.Response response = HttpClient.getDefaultInstance().executeSync(buildHttpClient(), requestBuilder)) {
                if (AppHelper.isDevFlagEnabled())
                    Logger.log(response.toString());
                tokenResult.statusCode = response.code();

                if (response.code() != 200) {
                    tokenResult.status = RefreshStatus.FAILURE_AT;
                } else {
                    // Caches the old token only when the server issued a different one; equals
                    // here is case-sensitive unlike the staleness check.
                    if (accessToken != null && !accessToken.equals(response.header("At")))
                        accessTokenCache = accessToken;

                    tokenResult.status = RefreshStatus.SUCCESS;
                    tokenResult.accessToken = response.header("At");
                    //Stores Access token
                    saveAccessToken(tokenResult);
                }
            } catch (Exception e) {
                tokenResult.errorMessage = e.getMessage();
                // 100 marks an exception instead of an HTTP status.
                tokenResult.statusCode = 100;
                tokenResult.status = RefreshStatus.FAILURE_AT;
            }
        } else {
            //Stored values proved to be active. So no API call is made to refresh the token
            tokenResult.status = RefreshStatus.SUCCESS;
            tokenResult.accessToken = getCachedAccessToken();
        }
        return tokenResult;
    }

    /**
     * Call the refresh token api synchronously.
     * the response is analysed against cached values.If match, Api is not called again
     *
     * @param accessTokenSent accessToken sent with the failed request
     * @return TokenResult containing refresh status
     */
    private TokenResult requestWithRefreshToken(String accessTokenSent) {

        TokenResult tokenResult = new TokenResult();

        logAuthEvent("RT HIT", "Rt Request");

        if (isAccessTokenStale(accessTokenSent)) {

            HttpClient.RequestBuilder requestBuilder = buildRefreshRequest();

            try (okhttp3.Response response = HttpClient.getDefaultInstance().executeSync(buildHttpClient(), requestBuilder)) {
                if (AppHelper.isDevFlagEnabled())
                    Logger.log(response.toString());
                tokenResult.statusCode = response.code();

                switch (response.code()) {
                    case 200:
                        // Same old-token caching as requestAccessToken, then both new tokens are
                        // stored.
                        if (!accessTokenSent.equals(response.header("At")))
                            accessTokenCache = accessTokenSent;

                        tokenResult.status = RefreshStatus.SUCCESS;
                        tokenResult.accessToken = response.header("At");
                        tokenResult.refreshToken = response.header("Rt");

                        saveAccessToken(tokenResult);
                        saveRefreshToken(tokenResult);
                        break;
                    // 401 means the refresh token was rejected, so the caller logs out.
                    case 401:
                        tokenResult.status = RefreshStatus.FAILURE_WITH_LOGOUT;
                        break;
                    default:
                        tokenResult.status = RefreshStatus.FAILURE_RT;
                }
            } catch (Exception e) {
                tokenResult.errorMessage = e.getMessage();
                tokenResult.statusCode = 100;
                tokenResult.status = RefreshStatus.FAILURE_RT;
            }
        } else {
            //Stored values proved to be active. So no API call is made to refresh the token
            tokenResult.status = RefreshStatus.SUCCESS;
            tokenResult.accessToken = getCachedAccessToken();
            tokenResult.refreshToken = getCachedRefreshToken();
        }

        return tokenResult;
    }

    /**
     * Call the refresh token api asynchronously and store the received refresh token.
     *
     * @param listener to notify success or failure
     */
    public void refreshTokensAsync(final TokenListener listener) {

        HttpClient.RequestBuilder requestBuilder = buildRefreshRequest();
        // The tag is set only for the async refresh.
        requestBuilder.setTag(String.valueOf(SessionFlags.sessionActive));

        HttpClient.getDefaultInstance().execute(buildHttpClient(), requestBuilder, new ApiCallback() {
            @Override
            public void onError(int statusCode, String errorMessage) {
                if (listener != null)
                    listener.onError(errorMessage);
            }

            @Override
            public void onSuccess(Object model, HashMap<String, String> responseHeader) {
                TokenResult tokenResult = new TokenResult();
                tokenResult.status = RefreshStatus.SUCCESS;
                tokenResult.accessToken = responseHeader.get("At");
                tokenResult.refreshToken = responseHeader.get("Rt");

                // Only the refresh token is stored here; the access token goes to the listener but
                // not to TokenStore.
                saveRefreshToken(tokenResult);

                if (listener != null)
                    listener.onSuccess(tokenResult);
            }
        });
    }

    /**
     * Build request for refresh token api
     *
     * @return request builder for the refresh token api
     */
    private HttpClient.RequestBuilder buildRefreshRequest() {
        Context context = Valvavo.getInstance().getApplicationContext();
        String refreshTokenUrl = ApiEndpoint.getRefreshToken.getApiUrl(context);
        HttpClient.RequestBuilder requestBuilder = new HttpClient.RequestBuilder(refreshTokenUrl);
        requestBuilder.setHeaders(CommonParams.buildAuthHeaders());
        return requestBuilder;
    }

    private void clearSession() {
        if (AppHelper.isLoggedIn(Valvavo.getInstance()))
            AppHelper.logout(Valvavo.getInstance());
    }

    private void saveAccessToken(TokenResult tokenResult) {
        TokenStore.getInstance().setAccessToken(tokenResult.accessToken);
    }

    private void saveRefreshToken(TokenResult tokenResult) {
        TokenStore.getInstance().setRefreshToken(tokenResult.refreshToken);
    }

    private String getCachedAccessToken() {
        return TokenStore.getInstance().getAccessToken();
    }

    private String getCachedRefreshToken() {
        return TokenStore.getInstance().getRefreshToken();
    }

    /**
     * Check whether the stored 'accessToken' is different for the one sent
     *
     * @param accessToken sent from request
     * @return boolean flag
     */
    private boolean isAccessTokenStale(String accessToken) {
        // The placeholder check keeps a cached "my-access-token" from ever matching; blank sent
        // tokens always count as stale.
        return accessTokenCache.equalsIgnoreCase("my-access-token") || StringHelper.isBlank(accessToken) ||
                !StringHelper.equalsIgnoreCaseNullSafe(accessToken, accessTokenCache);
    }

    public enum RefreshStatus {
        SUCCESS, FAILURE_RT, FAILURE_AT, FAILURE_WITH_LOGOUT
    }

    private OkHttpClient buildHttpClient() {
        Valvavo valvavo = Valvavo.getInstance();

        // A separate client with one retry, so token calls do not reuse the client this
        // authenticator is attached to.
        return HttpClientFactory.createClient(PersistentCookieJar.getInstance(valvavo))
                .addInterceptor(new RetryInterceptor(1, false))
                .build();
    }

    private void logAuthEvent(String type, String message) {
        // Only RT HIT and RT FAILED go to analytics; every type is logged.
        switch (type) {
            case "RT HIT":
                AnalyticsEvents.sendEvent("error", "rt_hit", message);
                break;
            case "RT FAILED":
                AnalyticsEvents.sendEvent("error", "rt_failed", message);
                break;
        }

        Logger.logEvent(type, message);
    }

    /**
     * Inner (non-static) class, so instances are tied to the authenticator; fields are set
     * directly by it.
     */
    public class TokenResult {
        private RefreshStatus status;
        private String accessToken;
        private String refreshToken;
        private String errorMessage = "";
        private int statusCode;

        public RefreshStatus getStatus() {
            return status;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
