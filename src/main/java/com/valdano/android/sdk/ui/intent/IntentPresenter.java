/*
 * Presenter for an intent-driven transaction flow. It holds the intent data, handles the intent
 * URL, results and errors, and starts, cancels or retries the transaction with success and failure
 * callbacks.
 */
package com.valdano.android.sdk.ui.intent;

import com.valdano.android.sdk.bridge.IntentLauncher;
import com.valdano.android.sdk.ui.core.presenter.Presenter;

public interface IntentPresenter extends Presenter {

    public void setIntentInfo(IntentLauncher.IntentData intent);


    void handleIntentUrl(String intentUrl);

    void handleIntentResult(String name, String txnId, String response);

    void handleError(String errorCode);

    void startTransaction();

    void cancelTransaction();

    void retryTransaction();

    void onTransactionSuccess();

    void onTransactionFailure();

    /** This returns the intent information **/
    IntentLauncher.IntentData getIntentInfo();

    }
