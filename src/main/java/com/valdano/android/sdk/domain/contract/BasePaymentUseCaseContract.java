/*
 * Adds a transaction-status lookup, keyed by merchant id and secret, to the base contract's
 * unregister(int).
 */
package com.valdano.android.sdk.domain.contract;

import com.valdano.android.sdk.base.listeners.DataListener;
import com.valdano.android.sdk.base.networking.response.TransactionStatus;

public interface BasePaymentUseCaseContract extends BaseUseCaseContract {

    void getTransactionStatus(String merchantId, String merchantSecret, String baseUrl, final DataListener<TransactionStatus> dataListener);
}
