package com.valdano.android.sdk.data.api;

import com.valdano.android.sdk.base.types.ErrorCode;
import com.valdano.android.sdk.data.internal.ErrorInfoInternal;

import retrofit2.Response;

/**
 * Exactly one of these methods is expected for each request.
 */
public interface ResponseCallback<T> {
    /**
     * Called when the request was success
     *
     * @param response retrofit response object
     */
    void onSuccess(Response<T> response);

    /**
     * Called when there was error from API
     *
     * @param response response object from retrofit
     */
    void onFailure(ErrorInfoInternal errorInfoInternal, ErrorCode errorCode, Response<?> response);

    /**
     * Carries the raw response so callers can inspect its status and body.
     */
    void onResponseError(ErrorInfoInternal errorInfoInternal, Response<?> response);

    /**
     * Called when there was network error
     *
     * @param errorInfoInternal error info for showing it to user
     * @param t                 cause for the error
     */
    void onError(ErrorInfoInternal errorInfoInternal, Throwable t);
}
