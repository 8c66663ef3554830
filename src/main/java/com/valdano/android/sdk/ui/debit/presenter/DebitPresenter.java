/*
 * Declares the presenter calls for the debit payment screen. These cover requests from the service
 * side that are passed on to the view (challenge, app registration, credentials), bridge results
 * and the final status to report back, a fallback for when no service is bound, and a URL config
 * to remember.
 */
package com.valdano.android.sdk.ui.debit.presenter;

import com.valdano.android.sdk.data.internal.ConfigResponse;
import com.valdano.android.sdk.data.internal.model.ChallengeInput;
import com.valdano.android.sdk.data.internal.model.CredBlockResponse;
import com.valdano.android.sdk.data.internal.model.RegisterAppRequest;
import com.valdano.android.sdk.ui.intent.IntentPresenter;

public interface DebitPresenter extends IntentPresenter {
    void setIntentInfo(ConfigResponse.UrlConfig urlConfig);

    void onChallengeRequested(ChallengeInput challengeInput, String context, String callback);

    void onRegisterAppRequested(RegisterAppRequest registerAppRequest, String context, String callback);

    void onCredentialsMissing(String context, String response, String callback);

    void onCredentialsRequested(CredBlockResponse credBlockResponse, String context, String callback);

    void onTransactionResult(String error, String response, String body, String context, String callback);

    void onTransactionStatus(String status);

    void onServiceNotReady(String context, String callback);
}
