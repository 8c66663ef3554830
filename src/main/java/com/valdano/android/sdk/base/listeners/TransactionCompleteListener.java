/*
 * Reports a transaction's outcome: completion with no payload, or failure with an ErrorInfo.
 */
package com.valdano.android.sdk.base.listeners;

import com.valdano.android.sdk.base.models.ErrorInfo;

public interface TransactionCompleteListener {

    public void onTransactionComplete();

    public void onTransactionFailed(ErrorInfo errorInfo);
}
