/*
 * Declares the repository that use cases call for login, OTP, password reset, user details,
 * transaction status, balances, configs, saved instruments, payments, collects and account
 * changes. Most calls take a listener and return a Subscription; Subscription.unsubscribe later
 * hands that Subscription's id to unregister. The GranularCallback methods return nothing, so they
 * give no such handle. Token-error listeners form a separate pair of subscribe and unsubscribe
 * calls that share an id.
 */
package com.valdano.android.sdk.data.contracts;

import com.valdano.android.sdk.base.enums.CreditType;
import com.valdano.android.sdk.base.models.CollectInfo;
import com.valdano.android.sdk.base.models.DebitRequest;
import com.valdano.android.sdk.base.networking.request.CreditInitRequest;
import com.valdano.android.sdk.base.networking.response.LoginResponse;
import com.valdano.android.sdk.base.networking.response.MerchantUserMappingResponse;
import com.valdano.android.sdk.base.networking.response.PayResponse;
import com.valdano.android.sdk.base.networking.response.RedirectResponse;
import com.valdano.android.sdk.base.networking.response.TransactionStatus;
import com.valdano.android.sdk.data.model.Subscription;
import com.valdano.basephonepemodule.helper.model.PaymentInstrument;
import com.valdano.networkclient.model.MerchantConfigRequest;
import com.valdano.networkclient.model.payment.MerchantUserData;
import com.valdano.networkclient.model.ConfigRequest;
import com.valdano.networkclient.model.ConfigVersionData;
import com.valdano.networkclient.rest.response.VerificationResponse;
import com.valdano.networkclient.rest.response.OtpResponse;
import com.valdano.networkclient.rest.response.ResetPasswordResponse;
import com.valdano.networkclient.rest.response.TransactionStatusResponse;
import com.valdano.networkclient.rest.response.VpaDetailsResponse;
import com.valdano.networkclient.rest.response.CollectStatusResponse;
import com.valdano.networkclient.rest.response.UserSummaryResponse;
import com.valdano.networkclient.rest.response.AccountBalanceResponse;
import com.valdano.networkclient.rest.response.ForgotPasswordResponse;
import com.valdano.networkclient.rest.response.AccountUpdateResponse;
import com.valdano.networkclient.rest.response.UserDetailsResponse;
import com.valdano.networkclient.rest.response.IntentInitResponse;
import com.valdano.networkclient.rest.response.MerchantConfigResponse;
import com.valdano.networkclient.rest.response.MerchantUserInfoResponse;

import java.util.List;

public interface DataRepositoryContract
{
    Subscription fetchMerchantUserInfo(String loginInfo, String password, String mobileNumber, DataListenerContract<MerchantUserInfoResponse> orderItemDataListenerContract);

    Subscription verifyLogin(String loginInfo, String password, DataListenerContract<LoginResponse> orderItemDataListenerContract);

    Subscription requestForOTP(String loginInfo, DataListenerContract<OtpResponse> orderItemDataListenerContract);

    /**
     * amountInVPA is a boxed Long, so callers can pass null here, unlike the primitive flags
     * elsewhere; how null is handled is left to the implementation.
     */
    Subscription doIntentInit(String merchantId,String loginInfo, String password, Long amountInVPA, DataListenerContract<IntentInitResponse> orderItemDataListenerContract);

    /**
     * Both password-reset calls use SpecificDataListenerContract with the same response type for
     * success and failure, so a failure still delivers a ForgotPasswordResponse or
     * ResetPasswordResponse rather than an ErrorInfoInternal.
     */
    Subscription requestForgotPasswordCode(String mobileNumber, SpecificDataListenerContract<ForgotPasswordResponse, ForgotPasswordResponse> orderItemSpecificDataListenerContract);

    Subscription resetForgotPassword(String mobileNumber, String code, String newPassword, SpecificDataListenerContract<ResetPasswordResponse, ResetPasswordResponse> orderItemSpecificDataListenerContract);

    Subscription setUserDetails(String name, String email, String mobileNumber, String merchantId, boolean isMerchantUser, DataListenerContract<UserDetailsResponse> orderItemDataListenerContract);

    Subscription getUserSummary(String additionalInfo, String vpaInfo, DataListenerContract<UserSummaryResponse> orderItemDataListenerContract);

    /**
     * The two getTransactionStatus overloads differ only in the type of their last parameter. This
     * one takes merchantId first and returns a Subscription; the next takes vpaInfo first and
     * reports through GranularCallback. Switching the callback type without reordering the three
     * strings passes the wrong values with no compiler error.
     */
    Subscription getTransactionStatus(String merchantId, String additionalInfo, String vpaInfo, DataListenerContract<TransactionStatusResponse> orderItemDataListenerContract);

    /**
     * Returns void, so this request cannot be cancelled through a Subscription; its outcome
     * arrives through the GranularCallback methods.
     */
    void getTransactionStatus(String vpaInfo, String additionalInfo, String merchantId, GranularCallback<TransactionStatus> callback);

    /**
     * The argument order is vpaInfo, additionalInfo, merchantId, the same as the GranularCallback
     * status call and the reverse of the listener-based one.
     */
    Subscription requestAccountBalance(String vpaInfo, String additionalInfo, String merchantId, DataListenerContract<AccountBalanceResponse> dataListenerContract);

    /**
     * The three config requests share ConfigRequest as input and deliver a String rather than a
     * typed response object.
     */
    Subscription requestPaymentConfig(ConfigRequest paymentConfigRequest, DataListenerContract<String> orderItemDataListenerContract);

    Subscription requestUserConfig(ConfigRequest paymentConfigRequest, DataListenerContract<String> orderItemDataListenerContract);

    Subscription requestUPIErrorCOnfig(ConfigRequest paymentConfigRequest, DataListenerContract<String> orderItemDataListenerContract);

    Subscription fetchVPADetails(String instrumentInfo, String vpaInfo, DataListenerContract<VpaDetailsResponse> orderItemDataListenerContract);

    Subscription requestToGetSavedCreditCardsInstrument(String loginInfo, DataListenerContract<List<PaymentInstrument>> orderItemDataListenerContract);

    Subscription requestToGetSavedDebitCardsInstrument(String loginInfo, DataListenerContract<List<PaymentInstrument>> orderItemDataListenerContract);

    /**
     * pay takes the merchant user entries as an array, unlike the List results of the instrument
     * calls.
     */
    Subscription pay(String orderInfo,
                        String consent,
                        String additionalInfo,
                        DebitRequest debitRequest,
                        MerchantUserData[] merchantUserDataList,
                        String vpaInfo,
                        String merchantInfo,
                        String sdkerVersion,
                        DataListenerContract<PayResponse> orderItemDataListenerContract);

    /**
     * Like the GranularCallback status call, this returns no Subscription and so cannot be passed
     * to unregister.
     */
    void getRedirectUrlForCredit(String userId, CreditInitRequest creditInitRequest, CreditType creditType, GranularCallback<RedirectResponse> callback);

    Subscription requestChangeMPin(String oldMPin, String newMPin, String orderInfo, DataListenerContract<AccountUpdateResponse> orderItemDataListenerContract);

    Subscription requestRemoveAccount(String merchantId, String orderInfo, String vpaInfo, DataListenerContract<AccountUpdateResponse> orderItemDataListenerContract);

    Subscription requestMerchantConfig(String loginInfo, MerchantConfigRequest merchantConfigRequest, DataListenerContract<MerchantConfigResponse> orderItemDataListenerContract);

    Subscription getSavedDebitCardsInstrument(String loginInfo, DataListenerContract<List<PaymentInstrument>> instrumentFetchContract);

    /**
     * These two deliver a single PaymentInstrument per success rather than a List, unlike the
     * saved-card and UPI bank calls.
     */
    Subscription requestForAllBankInstrument(DataListenerContract<PaymentInstrument> orderItemDataListenerContract);

    Subscription requestForNetBankingInstrument(DataListenerContract<PaymentInstrument> orderItemDataListenerContract);

    Subscription raiseCollect(CollectInfo collectInfo, DataListenerContract<com.valdano.networkclient.rest.response.RaiseCollectResponse> orderItemDataListenerContract);

    Subscription getCollectStatus(String collectId, String loginInfo, DataListenerContract<CollectStatusResponse> orderItemDataListenerContract);

    /**
     * Three adjacent booleans followed by an int cannot be told apart by type, so a swapped flag
     * still compiles; keep the order by name.
     */
    Subscription requestUpiBankFromDB(String loginInfo, boolean merchantUser, boolean markMandateExlcude, boolean isCredit, int offset, DataListenerContract<List<PaymentInstrument>> instrumentFetchContract);

    Subscription verifyOTP(String deviceInfo, String loginInfo, String otp, DataListenerContract<VerificationResponse> orderItemDataListenerContract);

    Subscription getLatestVersionForConfigs(ConfigVersionData configData, DataListenerContract<ConfigVersionData> orderItemDataListenerContract);

    Subscription linkUser(String merchantId, String loginInfo, String vpaInfo, DataListenerContract<MerchantUserMappingResponse> orderItemDataListenerContract);

    void clearUserData(int forMigration);

    /**
     * Receives the id held by a Subscription; Subscription.unsubscribe calls this method with its
     * own subscriptionId.
     */
    void unregister(int cursorId);

    /**
     * Registers a listener under id for the given token refresh error type;
     * unSubscribeTokenRelatedError removes it by the same id.
     */
    void subscribeTokenRelatedError(String tokenRefreshErrorType, int id, DataListenerContract<Integer> orderItemDataListenerContract);

    void unSubscribeTokenRelatedError(int id);

    void clearStaleRequests();
}
