package com.valdano.android.sdk.domain.builders;

import android.util.Log;

import com.valdano.android.sdk.base.models.AccountingInfo;
import com.valdano.android.sdk.base.models.DebitRequest;
import com.valdano.android.sdk.base.models.OrderInfo;
import com.valdano.android.sdk.base.models.PaymentInstrumentsPreference;
import com.valdano.android.sdk.base.models.UserInfo;

/**
 * This class is the builder for {@link DebitRequest} model class.
 *
 */
public class DebitRequestBuilder {
    /**
     * While false, build() skips both the logging and the mandatory-field warnings.
     */
    private boolean debuggable = false;
    /**
     * Single instance shared by all setters and every build() call.
     */
    private DebitRequest debitRequest;

    public DebitRequestBuilder() {
        this.debitRequest = new DebitRequest();
    }

    /**
     * Default build method.
     * If {@link #debuggable} is true, then log the object as a string, some validation warnings
     * based on some primary checks.
     *
     * @return the {@link #debitRequest} object
     */
    public DebitRequest build() {
        // These are warnings only, shown when debuggable. An invalid request is still returned.
        if (this.debuggable) {
            Log.d(DebitRequestBuilder.class.getSimpleName(), debitRequest.toString());

            // The transaction-id is trimmed before the check, so a whitespace-only id is reported
            // as missing.
            if (debitRequest.getTransactionId() == null ||
                    debitRequest.getTransactionId().trim().equals(""))
                Log.w(DebitRequestBuilder.class.getSimpleName(),
                        "Setting transaction-id is mandatory.");
            // Amount is in paise. Null or 0 triggers the warning. Negative amounts are not
            // reported.
            if (debitRequest.getAmount() == null || debitRequest.getAmount() == 0)
                Log.w(DebitRequestBuilder.class.getSimpleName(),
                        "Setting amount in paise is mandatory.");
        }
        // The same mutable instance is returned every time. Later setter calls alter it.
        return debitRequest;
    }

    /**
     * Instance of {@link AccountingInfo} for the built object.
     *
     * @param accountingInfo which is being set
     * @return the object of {@link DebitRequestBuilder}
     */
    public DebitRequestBuilder setAccountingInfo(AccountingInfo accountingInfo) {
        debitRequest.setAccountingInfo(accountingInfo);
        return this;
    }

    /**
     * Instance of amount in paise for the built object.
     *
     * @param amount which is being set
     * @return the object of {@link DebitRequestBuilder}
     */
    public DebitRequestBuilder setAmount(Long amount) {
        // Not validated here. Only build() warns about null or 0, and only when debuggable.
        debitRequest.setAmount(amount);
        return this;
    }

    /**
     * Instance of checksum for the built object.
     *
     * @param checksum which is being set
     * @return the object of {@link DebitRequestBuilder}
     */
    public DebitRequestBuilder setChecksum(String checksum) {
        debitRequest.setChecksum(checksum);
        return this;
    }

    /**
     * Set the debuggable of the built object. By-default {@link #debuggable} is false.
     *
     * @param debuggable for the object being built
     */
    public void setDebuggable(boolean debuggable) {
        // Returns void, so it cannot be chained with the setters.
        this.debuggable = debuggable;
    }

    /**
     * Instance of {@link OrderInfo} for the built object.
     *
     * @param orderInfo which is being set
     * @return the object of {@link DebitRequestBuilder}
     */
    public DebitRequestBuilder setOrderInfo(OrderInfo orderInfo) {
        debitRequest.setOrderInfo(orderInfo);
        return this;
    }

    /**
     * Instance of {@link PaymentInstrumentsPreference} for the built object.
     *
     * @param paymentInstrumentsPreference which is being set
     * @return the object of {@link DebitRequestBuilder}
     */
    public DebitRequestBuilder setPaymentInstrumentsPreference(
            PaymentInstrumentsPreference paymentInstrumentsPreference) {
        // Stored by reference. Changes made to the preference object afterwards show up in this
        // request.
        debitRequest.setPaymentInstrumentsPreference(paymentInstrumentsPreference);
        return this;
    }

    /**
     * Instance of transaction-id for the built object.
     *
     * @param transactionId which is being set
     * @return the object of {@link DebitRequestBuilder}
     */
    public DebitRequestBuilder setTransactionId(String transactionId) {
        debitRequest.setTransactionId(transactionId);
        return this;
    }

    /**
     * Instance of {@link UserInfo} for the built object.
     *
     * @param userInfo which is being set
     * @return the object of {@link DebitRequestBuilder}
     */
    public DebitRequestBuilder setUserInfo(UserInfo userInfo) {
        debitRequest.setUserInfo(userInfo);
        return this;
    }
}
