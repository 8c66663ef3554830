/*
 * Entry point the host app creates with a merchant id and a debug flag. The constructor sets up
 * DataObjectFactory with the application context, and the other methods then hand out transaction
 * intents, clear stored configuration and fetch user details through repositories from
 * ComponentFactory.
 */
package com.valdano.android.sdk.facade;

import android.content.Context;
import android.content.Intent;

import com.valdano.android.sdk.api.listeners.DataListener;
import com.valdano.android.sdk.base.model.TransactionRequest;
import com.valdano.android.sdk.base.model.TransactionStatus;
import com.valdano.android.sdk.base.model.UserDetails;
import com.valdano.android.sdk.factory.ComponentFactory;
import com.valdano.android.sdk.factory.DataObjectFactory;
import com.valdano.android.sdk.ui.debit.views.TransactionActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * This Facade class is used to start {@link TransactionActivity}
 */

public class SdkFacade {

    private boolean debugMode;
    private String merchantId;
    private Context context;

    public SdkFacade(Context context, String merchantId, boolean debugMode) {
        // Keeps the application context instead of the caller's, so the facade does not hold an
        // Activity in memory; the same context seeds DataObjectFactory.
        this.context = context.getApplicationContext();
        this.merchantId = merchantId;
        this.debugMode = debugMode;
        // Takes effect only on the first call in the process; later facades reuse the factory
        // built with the first context.
        DataObjectFactory.initialize(this.context);
    }

    /**
     * Get Intent by tapping which InApp Transaction Activity will open
     *
     * @param context            Calling activity context .
     * @param transactionRequest contains different request parameters Check {@link TransactionRequest}.
     * @return Intent .
     */
    public Intent getTransactionIntent(Context context, TransactionRequest transactionRequest) {
        // Uses the context passed in, not the stored one, so an Activity context can start the
        // screen.
        return TransactionActivity.createIntent(context, merchantId, transactionRequest, debugMode);
    }

    /**
     * Clears the phonepe_thin_sdk_data_config preferences.
     */
    public void clearConfig() {
        context.getSharedPreferences("phonepe_thin_sdk_data_config", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public void fetchUserDetails(String mobileNumber, String xVerify, DataListener<UserDetails> userDetailscallback) {
        Map<String, String> header = new HashMap<>();
        // The caller's xVerify value is sent only as this header; the mobile number goes to the
        // repository as a separate argument.
        header.put("X-VERIFY", xVerify);
        // A new repository object is made on each call, but it wraps the ApiService that
        // DataObjectFactory caches, so every call shares one HTTP stack.
        ComponentFactory.getInstance().createTransactionRepository(context).fetchUserDetails(mobileNumber, header, userDetailscallback);
    }

    public void getTransactionStatus(String transactionId, String xVerify, DataListener<TransactionStatus> statusListener) {

    }

}
