/*
 * A bound service that gives same-process clients a binder returning the service itself, through
 * which they cancel a pending transaction by id or ask for a transaction's status. onCreate
 * creates the transaction map and injects debitUseCase, so both calls depend on onCreate having
 * run first. Status requests go to debitUseCase together with the caller's listener, and the
 * result arrives through that listener.
 */
package com.valdano.android.sdk.interaction;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.di.ServiceInjector;
import com.valdano.android.sdk.base.listeners.DataListener;
import com.valdano.android.sdk.base.listeners.TransactionCompleteListener;
import com.valdano.android.sdk.base.networking.response.TransactionStatus;
import com.valdano.android.sdk.domain.contract.DebitUseCaseContract;
import com.valdano.onboarding.screens.OnboardingScreen;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Depicts a PhonePe service. Bound by clients to cancel pending transactions and to query
 * the status of a transaction.
 */
public class PhRemoteService extends Service {

    /**
     * Created once per service instance, so every bind returns the same object and getService
     * always yields this service.
     */
    private final IBinder binder = new LocalBinder();

    private HashMap<String, TransactionCompleteListener> listeners = null;
    /**
     * Values are weak references, so a transaction can be garbage-collected while its id is still
     * mapped; cancelTransaction checks for this.
     */
    private HashMap<String, WeakReference<PendingTransaction>> pendingTransactions = null;

    private WeakReference<OnboardingScreen> onboardingRef = null;

    /**
     * Package-private so the injector can set it in onCreate; it stays null before then.
     */
    DebitUseCaseContract debitUseCase;

    public PhRemoteService() {
    }

    /**
     * Acts only when the map exists, the id has an entry and that entry's referent is still alive.
     * An unknown id does nothing, and an entry whose reference was cleared is left in the map.
     */
    public void cancelTransaction(String transactionId) {
        if (null != pendingTransactions && pendingTransactions.get(transactionId) != null &&
                pendingTransactions.get(transactionId).get() != null) {
            pendingTransactions.get(transactionId).get().cancel(true);
            pendingTransactions.remove(transactionId);
        }
    }

    public void requestTransactionStatus(String clientId, String transactionId,
                                         String checksum, DataListener<TransactionStatus> listener) {
         // Returns nothing itself; if this runs before onCreate has injected the use case,
         // debitUseCase is null and this throws NullPointerException.
         debitUseCase.getTransactionStatus(clientId, transactionId, checksum, listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        listeners = new HashMap<String, TransactionCompleteListener>();
        pendingTransactions = new HashMap<String, WeakReference<PendingTransaction>>();
        // Injection runs after the maps are created and receives the debug flag from
        // PhonePe.isDebuggable().
        ServiceInjector.ServiceInjectorBuilder.create(this, PhonePe.isDebuggable()).inject(this);
    }

    /**
     * Declared as an inner class so getService can return the enclosing service instance.
     */
    public class LocalBinder extends Binder {
        public PhRemoteService getService() {
            return PhRemoteService.this;
        }
    }
}
