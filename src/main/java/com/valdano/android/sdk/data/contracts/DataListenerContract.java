/*
 * Generic callback that receives either one success value of type T or an ErrorInfoInternal on
 * failure.
 */
package com.valdano.android.sdk.data.contracts;

import com.valdano.android.sdk.base.models.ErrorInfoInternal;

public interface DataListenerContract<T>
{
    void onSuccess(T t);

    void onFailure(ErrorInfoInternal error);
}
