/*
 * Declares maintenance calls for downloading merchant config, clearing user data and subscribing
 * to token errors. Unlike the other contracts, it does not extend BaseUseCaseContract, and every
 * one of its methods returns void.
 */
package com.valdano.android.sdk.domain.contract;

import com.valdano.android.sdk.data.contracts.DataListenerContract;
import com.valdano.networkclient.model.MerchantConfigListener;

public interface PlumbingUseCaseContract {

    void downloadMerchantConfig(String baseUrl, MerchantConfigListener listener);

    void downloadLatestConfigsIfNecessary();

    void clearUserData(int mySubscriptionId);

    void subscribeToTokenRelatedError(String token, int mySubscriptionId, DataListenerContract<Integer> dataListener);

    void unsubscribeToTokenRelatedError(int subscriptionId);

    void clearStaleRequests();

}
