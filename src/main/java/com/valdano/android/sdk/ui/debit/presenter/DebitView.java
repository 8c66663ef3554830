package com.valdano.android.sdk.ui.debit.presenter;

import com.valdano.android.sdk.bridge.BridgeCallback;
import com.valdano.android.sdk.data.internal.model.ChallengeInput;
import com.valdano.android.sdk.data.internal.model.CredBlockResponse;
import com.valdano.android.sdk.data.internal.model.RegisterAppRequest;
import com.valdano.android.sdk.ui.intent.IntentView;

/**
 * The debit screen. The request* methods hand requests to the bound service, and the finish methods
 * end the screen with a result.
 */
public interface DebitView extends BridgeCallback, IntentView {
    void requestChallenge(ChallengeInput challengeInput, String context, String callback);

    void requestAppRegistration(RegisterAppRequest registerAppRequest, String context, String callback);

    void requestCredentials(CredBlockResponse credBlockResponse, String context, String callback);

    /**
     * Sets RESULT_OK with status as the result extra and closes the screen.
     */
    void finishWithSuccess(String status);

    void finishWithCancel(String status);
}
