/*
 * Declares the onboarding steps: setting a user's first and last name, requesting an OTP and
 * verifying it. Each step returns a Subscription and reports through a listener, and the contract
 * inherits unregister(int).
 */
package com.valdano.android.sdk.domain.contract;

import com.valdano.android.sdk.data.contracts.DataListenerContract;
import com.valdano.android.sdk.data.model.Subscription;
import com.valdano.networkclient.rest.d.RequestOtpResponse;
import com.valdano.networkclient.rest.d.SetUserDetailsResponse;
import com.valdano.networkclient.rest.d.VerificationResponse;

public interface OnboardingUseCaseContract extends  BaseUseCaseContract {

    Subscription setUserDetails(String baseUrl, String token, String firstName, String lastName, boolean newUser, DataListenerContract<SetUserDetailsResponse> listener);

    /**
     * Takes only a token and a listener, with no base URL, unlike the other two methods.
     */
    Subscription requestOTP(String token, DataListenerContract<RequestOtpResponse> listener);

    Subscription verifyOTP(String baseUrl, String OTP, String token, DataListenerContract<VerificationResponse> listener);
}
