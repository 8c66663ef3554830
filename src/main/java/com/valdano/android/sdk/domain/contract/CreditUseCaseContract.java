package com.valdano.android.sdk.domain.contract;

import com.valdano.android.sdk.base.models.CreditRequest;
import com.valdano.android.sdk.base.networking.response.RedirectResponse;
import com.valdano.android.sdk.data.contracts.DataListenerContract;

public interface CreditUseCaseContract extends BasePaymentUseCaseContract{

    /**
     * Requests the redirect url for the given credit request.
     *
     * @param baseUrl of the service
     * @param metaCreditRequest for which the redirect url is requested
     * @param dataListener to updated the data received
     */
    void getRedirectUrlForCredit(final String baseUrl, final CreditRequest metaCreditRequest, final DataListenerContract<RedirectResponse> dataListener);
}
