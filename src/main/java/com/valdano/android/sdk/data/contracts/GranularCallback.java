/*
 * Splits a Retrofit call's outcome into success, a known client error, an auth error with an
 * AuthError reason, or an exception; only onException has no Response and receives the Throwable
 * instead.
 */
package com.valdano.android.sdk.data.contracts;

import com.valdano.android.sdk.base.enums.AuthError;
import com.valdano.android.sdk.base.models.ErrorInfoInternal;

import retrofit2.Response;

public interface GranularCallback<T>
{
    void onSuccess(Response<T> response);
    void onKnownClientError(ErrorInfoInternal errorInfoInternal, Response<?> rawResponseData);
    void onAuthError(ErrorInfoInternal errorInfoInternal, AuthError reason, Response<?> rawResponseData);
    void onException(ErrorInfoInternal errorInfoInternal, Throwable throwable);
}
