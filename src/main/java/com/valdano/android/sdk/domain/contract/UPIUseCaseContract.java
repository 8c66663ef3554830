/*
 * Declares UPI bank-account operations: a balance query, an MPIN change and account removal. Each
 * takes a request-type string, returns a Subscription and reports through a listener; the contract
 * also inherits unregister(int).
 */
package com.valdano.android.sdk.domain.contract;

import com.valdano.android.sdk.data.contracts.DataListenerContract;
import com.valdano.android.sdk.data.model.Subscription;
import com.valdano.networkclient.rest.d.AccountBalanceResponse;
import com.valdano.networkclient.rest.d.MPinResponse;

public interface UPIUseCaseContract  extends BaseUseCaseContract {

    Subscription requestAccountBalance(String bankId, String bankSrId, String requestType, DataListenerContract<AccountBalanceResponse> dataListenerContract);

    Subscription requestChangeMPin(String newMpin, String currentMpin, String requestType,  DataListenerContract<MPinResponse> listener);

    /**
     * Reports through the same MPinResponse listener type as the MPIN change.
     */
    Subscription requestRemoveAccount(String linkedBankId, String linkedBankAccountSrNo, String requestType, DataListenerContract<MPinResponse> listener);
}
