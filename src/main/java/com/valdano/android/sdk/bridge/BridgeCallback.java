/*
 * Host-side receiver for what the bridge classes pass out of the web view: parsed requests,
 * load-state changes, transaction completion, and replies routed back through onBridgeCallBack.
 */
package com.valdano.android.sdk.bridge;

import com.valdano.android.sdk.data.internal.ConfigResponse;
import com.valdano.android.sdk.data.internal.model.ChallengeInput;
import com.valdano.android.sdk.data.internal.model.CredBlockResponse;
import com.valdano.android.sdk.data.internal.model.RegisterAppRequest;

public interface BridgeCallback {

    /**
     * Called by IntentLauncher just before it starts the chooser.
     */
    void onIntentPrepared(IntentLauncher.IntentData intentData);

    void onChallenge(ChallengeInput challengeInput, String applicationId, String language);

    void onCredBlock(CredBlockResponse credBlockResponse, String applicationId, String language);

    void onRegisterApp(RegisterAppRequest registerAppRequest, String language, String callbackId);

    void onUrlReady(ConfigResponse.UrlConfig urlConfig);

    void onTransactionComplete(String redirectUrl);

    void onJsLoadStateChanged(String commandType, String languageCode, String status);

    /**
     * Common reply channel used by EventBridge, IntentLauncher and PermissionBridge; arguments run
     * commandType, options, event payload, callback id, request JSON.
     */
    void onBridgeCallBack(String commandType, String optionsJson, String eventPayloadJson, String callbackId, String requestJson);

    void onIntentResult(String redirectUrl);

    void onUnusedCredBlock(String applicationId, String language, String container);
}
