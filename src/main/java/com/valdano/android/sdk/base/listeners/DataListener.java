/*
 * Generic async result callback: onSuccess carries the typed data, onFailure an ErrorInfo.
 */
package com.valdano.android.sdk.base.listeners;

import com.valdano.android.sdk.base.models.ErrorInfo;

public interface DataListener<T> {

    public void onSuccess(T data);

    public void onFailure(ErrorInfo error);
}
