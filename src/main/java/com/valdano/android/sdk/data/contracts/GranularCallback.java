package com.valdano.android.sdk.data.contracts;

import com.valdano.android.sdk.base.enums.AuthError;
import com.valdano.android.sdk.base.models.ErrorInfoInternal;

import h.l;

/**
 * Splits the outcome into success, known client error, auth error and thrown exception; the error
 * paths other than onException also get the raw response.
 */
public interface GranularCallback<T>
{
    void onSuccess(l<T> response);
    void onKnownClientError(ErrorInfoInternal errorInfoInternal, l<?> rawResponseData);
    void onAuthError(ErrorInfoInternal errorInfoInternal, AuthError reason, l<?> rawResponseData);
    void onException(ErrorInfoInternal errorInfoInternal, Throwable throwable);
}
