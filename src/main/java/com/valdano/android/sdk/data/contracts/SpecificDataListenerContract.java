/*
 * Like DataListenerContract, except that the failure value has its own type Y.
 */
package com.valdano.android.sdk.data.contracts;

public interface SpecificDataListenerContract<T, Y>
{
    void onSuccess(T t);
    void onFailure(Y y);
}
