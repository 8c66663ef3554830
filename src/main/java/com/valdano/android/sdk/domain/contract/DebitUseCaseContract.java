/*
 * Declares the debit-payment operations: reading the payment instrument type and mode, building a
 * selection preference strategy, paying, looking up VPA details, intent initialisation, raising
 * and tracking collect requests, tracking sent transactions, and fetching saved-card, bank and UPI
 * bank instruments. The getters and the strategy return their values directly; every other method
 * returns a Subscription and reports through a DataListenerContract. Through
 * BasePaymentUseCaseContract it also inherits getTransactionStatus and unregister(int).
 */
package com.valdano.android.sdk.domain.contract;

import android.content.Context;

import com.google.gson.Gson;
import com.valdano.android.sdk.base.models.DebitRequest;
import com.valdano.android.sdk.base.networking.response.PayResponse;
import com.valdano.android.sdk.data.contracts.DataListenerContract;
import com.valdano.android.sdk.data.model.Subscription;
import com.valdano.basephonepemodule.h.a.SelectionPreferenceStrategy;
import com.valdano.basephonepemodule.h.b.PaymentInstrument;
import com.valdano.networkclient.model.b.PaymentParam;
import com.valdano.networkclient.rest.d.IntentInitResponse;
import com.valdano.networkclient.rest.d.VpaDetailsResponse;
import com.valdano.networkclient.rest.d.CollectResponse;
import com.valdano.networkclient.rest.d.CollectStatusResponse;
import com.valdano.networkclient.rest.d.TransactionStatusResponse;
import com.valdano.phonepecore.data.a.ConfigStore;

import java.util.List;

public interface DebitUseCaseContract extends BasePaymentUseCaseContract{

    /**
     * The overload below reads the type from a given DebitRequest, while this one takes no
     * request.
     */
    int getPaymentInstrumentType();

    int getPaymentInstrumentType(DebitRequest metaDebitRequest);

    /**
     * The mode getters follow the same pattern as the type getters: one takes no argument and one
     * takes a DebitRequest.
     */
    int getPaymentInstrumentMode();

    int getPaymentInstrumentMode(DebitRequest metaDebitRequest);

    /**
     * Needs a Gson, a ConfigStore and an Android Context, and returns the strategy directly
     * instead of through a listener.
     */
    SelectionPreferenceStrategy getSelectionPreferenceStrategy(Gson gson, ConfigStore configStore, Context context);

    /**
     * Takes the payment parameters as an array, and takes the instrument type and code as strings
     * rather than the int values the getters return.
     */
    Subscription pay(String baseUrl, String token, final String merchantId, final DebitRequest metaDebitRequest, final PaymentParam[] paymentParams, String merchantCredentials, String paymentInstrumentType, String paymentInstrumentCode, final DataListenerContract<PayResponse> dataListener);

    Subscription fetchVPADetails(String baseUrl,final String vpa, DataListenerContract<VpaDetailsResponse> listener);

    Subscription doIntentInit(String baseUrl, String merchantId, final String metaData, final Long amount, final DataListenerContract<IntentInitResponse> listener);

    /**
     * Raises a collect against a VPA string, while the phone variant below takes only the
     * DebitRequest; both take a Long expiry.
     */
    Subscription raiseCollectThroughVPA(String baseUrl, String token ,String merchantId,String vpa, DebitRequest debitRequest, Long expireIn, DataListenerContract<CollectResponse> listener);

    Subscription raiseCollectThroughPhone(String baseUrl, String token, String merchantId, DebitRequest metaDebitRequest,  Long expiredInMinutes, DataListenerContract<CollectResponse> listener);

    /**
     * Both tracking methods take a metadata key and a transaction id but no base URL.
     */
    Subscription trackCollectStatus(String metadataKey, String transactionId, DataListenerContract<CollectStatusResponse> listener);

    Subscription trackSentTransactionStatus(String metadataKey, String transactionId, DataListenerContract<TransactionStatusResponse> listener);

    Subscription getSavedDebitCardsInstrument(String baseUrl, final DataListenerContract<List<PaymentInstrument>> listener);

    Subscription requestToGetSavedDebitCardsInstrument(String baseUrl, DataListenerContract<List<PaymentInstrument>> dataListener);

    Subscription requestToGetSavedCreditCardsInstrument(String baseUrl, DataListenerContract<List<PaymentInstrument>> dataListener);

    /**
     * These two take only a listener and deliver a single PaymentInstrument instead of a list.
     */
    Subscription requestForAllBankInstrument(DataListenerContract<PaymentInstrument> listener);

    Subscription requestForNetBankingInstrument(DataListenerContract<PaymentInstrument> listener);

    /**
     * Besides the base URL, it takes three boolean flags and an int limit, and it delivers a list
     * of instruments.
     */
    Subscription requestUpiBankFromDB(String baseUrl, boolean isDown, boolean status,boolean isUpi,int limit, DataListenerContract<List<PaymentInstrument>> dataListener);

}
