/*
 * Declares the account operations: merchant user lookup and linking, login, forgot-password code
 * and reset, the sign-up redirect and the profile summary. Each method takes a listener as its
 * last parameter, typed by the response it reports. Six of the eight return a Subscription; the
 * sign-up redirect and the secure-token profile summary return nothing. Because it extends
 * BaseUseCaseContract, implementations must also provide unregister(int).
 */
package com.valdano.android.sdk.domain.contract;

import com.valdano.android.sdk.base.models.SignUpRequest;
import com.valdano.android.sdk.base.networking.response.LoginResponse;
import com.valdano.android.sdk.base.networking.response.MerchantUserMappingResponse;
import com.valdano.android.sdk.base.networking.response.ProfileResponse;
import com.valdano.android.sdk.base.networking.response.RedirectResponse;
import com.valdano.android.sdk.data.contracts.DataListenerContract;
import com.valdano.android.sdk.data.contracts.SpecificDataListenerContract;
import com.valdano.android.sdk.data.model.Subscription;
import com.valdano.networkclient.rest.d.ForgotPasswordResetResponse;
import com.valdano.networkclient.rest.d.MerchantUserInfoResponse;
import com.valdano.networkclient.rest.d.ForgotPasswordRequestResponse;
import com.valdano.networkclient.rest.d.UserProfileSummaryResponse;

public interface AccountUseCaseContract extends BaseUseCaseContract{

    Subscription getMerchantUserInfo(String merchantId, String clientCode, String baseUrl, DataListenerContract<MerchantUserInfoResponse> listener);

    Subscription linkMerchantUserToPhonePe(String merchantId, String merchantUserId, String baseUrl, DataListenerContract<MerchantUserMappingResponse> listener);

    /**
     * The directLogin flag is passed with the password and token, and the result is reported as a
     * LoginResponse.
     */
    Subscription handleLogin(String baseUrl, String password, String token, boolean directLogin, DataListenerContract<LoginResponse> listener);

    /**
     * Unlike the other methods, this one takes no base URL, and its listener uses the same
     * response type for both of its type parameters.
     */
    Subscription requestForgotPasswordCode(String mobileNUmber, SpecificDataListenerContract<ForgotPasswordRequestResponse, ForgotPasswordRequestResponse> listener);

    Subscription resetForgotPassword(String baseUrl, String code, String password, SpecificDataListenerContract<ForgotPasswordResetResponse, ForgotPasswordResetResponse> listener);

    void getRedirectUrlForSignUp(String baseUrl, SignUpRequest signUpRequest, DataListenerContract<RedirectResponse> listener);

    /**
     * Overloaded with the method below: this form takes a secure token and a client package name,
     * returns nothing and reports a ProfileResponse.
     */
    void getUserProfileSummary(String baseUrl, String secureToken, String clientPackageName, DataListenerContract<ProfileResponse> listener);

    /**
     * This overload takes a user id, returns a Subscription and reports a
     * UserProfileSummaryResponse.
     */
    Subscription getUserProfileSummary(String baseUrl, String userId, DataListenerContract<UserProfileSummaryResponse> listener);

}
