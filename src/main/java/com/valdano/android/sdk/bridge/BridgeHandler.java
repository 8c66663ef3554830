/*
 * Exposes JavaScript-callable methods that parse their JSON arguments with Gson and forward typed
 * results to a BridgeCallback. WebView runs these methods on its own background thread, so the
 * callback is not invoked on the UI thread. Most methods pass the web view's ids through
 * unchanged; generateCredBlock first decrypts the request data with CryptoUtils, and setUrlConfig
 * reuses dispatchUrl from the base class.
 */
package com.valdano.android.sdk.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.data.internal.model.ChallengeInput;
import com.valdano.android.sdk.data.internal.model.CredBlockRequest;
import com.valdano.android.sdk.data.internal.model.CredBlockResponse;
import com.valdano.android.sdk.data.internal.model.RegisterAppRequest;
import com.valdano.android.sdk.device.CryptoUtils;

/**
 * JavaScript interface that forwards web view calls to a {@link BridgeCallback}.
 */
public class BridgeHandler extends BaseBridgeHandler {

    private BridgeCallback callback;
    private Gson gson;
    private Context context;

    public BridgeHandler(Context context, Gson gson, BridgeCallback callback) {
        this.context = context;
        this.gson = gson;
        this.callback = callback;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void generateCredBlock(String requestId, String credBlockRequest, String callbackId) {

        // The request's data field holds encrypted JSON; its decrypted text is parsed again as a
        // CredBlockResponse.
        CredBlockRequest mBlockRequest = gson.fromJson(credBlockRequest, CredBlockRequest.class);
        String decryptedCertValue = null;
        try {
            decryptedCertValue = CryptoUtils.decryptWithContextKey(context, mBlockRequest.getData());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CredBlockResponse credBlockResponse = gson.fromJson(decryptedCertValue, CredBlockResponse.class);

        // requestId fills the applicationId parameter and callbackId the language parameter of
        // onCredBlock.
        callback.onCredBlock(credBlockResponse, requestId, callbackId);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getChallenge(String requestId, String challengeRequest, String callbackId) {

        ChallengeInput mChallengeInput = gson.fromJson(challengeRequest, ChallengeInput.class);

        // Same mapping as generateCredBlock: requestId first, then callbackId.
        callback.onChallenge(mChallengeInput, requestId, callbackId);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getUnusedCredBlock(String applicationId, String language, String container) {

        callback.onUnusedCredBlock(applicationId, language, container);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onJSLoadStateChanged(String commandType, String languageCode, String optionsJson) {

        callback.onJsLoadStateChanged(commandType, languageCode, optionsJson);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onTransactionComplete(String redirectUrl) {
        if (PhonePe.isDebuggable())
            Log.d(BridgeHandler.class.getSimpleName(), "onTransactionComplete: " + redirectUrl);
        callback.onTransactionComplete(redirectUrl);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void registerApp(String language, String initParams, String callbackId) {

        if (PhonePe.isDebuggable())
            Log.d(BridgeHandler.class.getSimpleName(), "registerApp: called");

        // Null or empty initParams makes Gson return null, which is forwarded as is.
        RegisterAppRequest registerAppRequest = gson.fromJson(initParams, RegisterAppRequest.class);
        callback.onRegisterApp(registerAppRequest, language, callbackId);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setUrlConfig(String mJsData) {

        dispatchUrl(context, mJsData, callback, gson);
    }
}
