package com.valdano.android.sdk.api.listeners;

import com.valdano.android.sdk.base.model.ErrorInfo;

/**
 * Result callback of the public API; exactly one of the two methods is called per request.
 */
public interface DataListener<T> {

    void onSuccess(T data);

    void onFailure(ErrorInfo error);
}
