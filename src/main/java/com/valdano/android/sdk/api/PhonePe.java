/*
 * Static entry point that holds one process-wide SDK instance and routes each public call to a
 * lazily built SdkFacade. init builds a PhonePe through a PhonePeBuilder, stores it if none is
 * stored yet, then prepare() creates the facade from that instance's context, merchant id and
 * debug flag. The user-details, transaction-status, transaction-intent and logout methods throw
 * PhonePeInitException until init has run, while isDebuggable reports false instead. Both the
 * instance and the facade live in static volatile fields, so a second init leaves the first
 * configuration in place.
 */
package com.valdano.android.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.valdano.android.sdk.api.listeners.DataListener;
import com.valdano.android.sdk.base.model.TransactionRequest;
import com.valdano.android.sdk.base.model.TransactionStatus;
import com.valdano.android.sdk.base.model.UserDetails;
import com.valdano.android.sdk.facade.SdkFacade;

/**
 * Entry point of the SDK.
 */
@SuppressWarnings({"unused"})
public class PhonePe {


    // Set once by getOrCreateInstance; volatile so the double-checked locking publishes a fully
    // built object to other threads.
    private static volatile PhonePe instance;

    private Context context;
    private String merchantId;
    private boolean debuggable;

    // Static and created once, so it keeps the context, merchant id and debug flag of whichever
    // instance first called getSdkHandler.
    private static volatile SdkFacade sdkHandler;

   // Package-private, so instances come from PhonePeBuilder in this package.
   PhonePe() {
    }

    // First call wins: once instance is set, the argument is ignored and the stored object is
    // returned, e.g. a later init with another merchant id still yields the first instance.
    private static PhonePe getOrCreateInstance(PhonePe pPhonePe) {
        if (instance == null) {
            synchronized (PhonePe.class) {
                if (instance == null) {
                    instance = pPhonePe;
                }
            }
        }
        return instance;
    }

    // Builds the SdkFacade eagerly during init; the null check fires only if no instance was
    // stored.
    private static void prepare() throws IllegalStateException {

       if (PhonePe.getInstance() == null)
            throw new IllegalStateException("prepare API cannot be called before PhonePe.init() is complete.");
        PhonePe.getInstance().getSdkHandler();
    }

    private static PhonePe getInstance() {

        if(instance == null) return null;
        else return instance;
    }

    // Double-checked creation under the SdkFacade class lock; it reads this instance's fields,
    // which PhonePeBuilder sets before init stores the instance.
    private SdkFacade getSdkHandler() {
        if (sdkHandler == null) {
            synchronized (SdkFacade.class) {
                if (sdkHandler == null) {
                    sdkHandler = new SdkFacade(context, merchantId, debuggable);
                }

            }

        }
        return sdkHandler;
    }

    /**
     * Fetch user profile details
     */
    public static void fetchPhonePeUserDetails(String mobileNumber, String merchantUserId, DataListener<UserDetails> dataListener) throws PhonePeInitException {

        if (getInstance() == null)
            throw new PhonePeInitException("FetchPhonePeUserDetails API cannot be called before PhonePe.init() is complete.");
        getInstance().getSdkHandler().fetchUserDetails(mobileNumber, merchantUserId, dataListener);
    }


    /**
     * Fetch Transaction status
     */
    public static void fetchTransactionStatus(String transactionId, String merchantId, DataListener<TransactionStatus> dataListener) throws PhonePeInitException {

        if (getInstance() == null)
            throw new PhonePeInitException("FetchTransactionStatus API cannot be called before PhonePe.init() is complete.");
        getInstance().getSdkHandler().getTransactionStatus(transactionId, merchantId, dataListener);
    }

    public static Intent getTransactionIntent(Context context, TransactionRequest transactionRequest) throws PhonePeInitException {

        if (getInstance() == null)
            throw new PhonePeInitException("GetTransactionIntent API cannot be called before PhonePe.init() is complete.");
        return getInstance().getSdkHandler().getTransactionIntent(context, transactionRequest);
    }


    public static void init(Context context) {
        init(new PhonePeBuilder(context));
    }

    // The builder's side effects (preference writes, lifecycle listener, optional pre-cache
    // service) run on every call, even when an instance already exists and the new one is
    // discarded.
    public static void init(PhonePeBuilder builder) {
        PhonePe pe = builder.build();
        getOrCreateInstance(pe);
        prepare();
    }


    // Returns false before init rather than throwing, so bridge logging works with no instance.
    public static boolean isDebuggable() {
        if(getInstance() == null)
            return false;
        else
            return getInstance().debuggable;
    }


    public static void logout() throws PhonePeInitException {
        if (getInstance() == null)
            throw new PhonePeInitException("Logout API cannot be called before PhonePe.init() is complete.");
        getInstance().getSdkHandler().clearConfig();
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }


}
