package com.valdano.android.sdk.domain.builders;

import android.util.Log;

import com.valdano.android.sdk.base.models.InstrumentSplitPreference;
import com.valdano.android.sdk.base.models.PaymentInstrumentsPreference;

/**
 * This class is the builder for {@link PaymentInstrumentsPreference} model class.
 *
 */
public class PaymentInstrumentPreferenceBuilder {
    /**
     * Off by default. When off, build() does no logging.
     */
    private boolean debuggable = false;
    private PaymentInstrumentsPreference paymentInstrumentsPreference;

    public PaymentInstrumentPreferenceBuilder() {
        // Single instance that every setter and every build() call operates on.
        this.paymentInstrumentsPreference = new PaymentInstrumentsPreference();
    }

    /**
     * Default build method.
     * If {@link #debuggable} is true, then log the object as a string.
     *
     * @return the {@link #paymentInstrumentsPreference} object
     */
    public PaymentInstrumentsPreference build() {
        if (this.debuggable) Log.d(PaymentInstrumentPreferenceBuilder.class.getSimpleName(),
                paymentInstrumentsPreference.toString());
        // Returns the same object on every call, not a copy.
        return paymentInstrumentsPreference;
    }

    /**
     * Instance of account-allowed for the built object.
     *
     * @param isAccountAllowed which is being set
     * @return the object of {@link PaymentInstrumentPreferenceBuilder}
     */
    public PaymentInstrumentPreferenceBuilder setAccountAllowed(boolean isAccountAllowed) {
        paymentInstrumentsPreference.setAccountAllowed(isAccountAllowed);
        return this;
    }

    /**
     * Instance of credit-card-allowed for the built object.
     *
     * @param isCardAllowed which is being set
     * @return the object of {@link PaymentInstrumentPreferenceBuilder}
     */
    public PaymentInstrumentPreferenceBuilder setCreditCardAllowed(boolean isCardAllowed) {
        paymentInstrumentsPreference.setCreditCardAllowed(isCardAllowed);
        return this;
    }

    /**
     * Instance of debit-card-allowed for the built object.
     *
     * @param isCardAllowed which is being set
     * @return the object of {@link PaymentInstrumentPreferenceBuilder}
     */
    public PaymentInstrumentPreferenceBuilder setDebitCardAllowed(boolean isCardAllowed) {
        paymentInstrumentsPreference.setDebitCardAllowed(isCardAllowed);
        return this;
    }

    /**
     * Set the debuggable of the built object. By-default {@link #debuggable} is false.
     *
     * @param debuggable for the object being built
     */
    public void setDebuggable(boolean debuggable) {
        // Returns void, so it cannot be chained.
        this.debuggable = debuggable;
    }

    /**
     * Sets the {@link PaymentInstrumentsPreference} of the object being built to default values.
     *
     * @return the object of {@link PaymentInstrumentPreferenceBuilder}
     */
    public PaymentInstrumentPreferenceBuilder setDefault() {
        // Applies the model's defaults to the current instance. Flags set before this call may be
        // overwritten, so call it first and then override.
        paymentInstrumentsPreference.setDefault();
        return this;
    }

    /**
     * Instance of E-Gift-Voucher for the built object.
     *
     * @param isEGVAllowed which is being set
     * @return the object of {@link PaymentInstrumentPreferenceBuilder}
     */
    public PaymentInstrumentPreferenceBuilder setEGVAllowed(boolean isEGVAllowed) {
        paymentInstrumentsPreference.setEGVAllowed(isEGVAllowed);
        return this;
    }

    /**
     * Instance of {@link InstrumentSplitPreference} for the built object.
     *
     * @param instrumentSplitPreference which is being set
     * @return the object of {@link PaymentInstrumentPreferenceBuilder}
     */
    public PaymentInstrumentPreferenceBuilder setInstrumentSplitPreference(
            InstrumentSplitPreference instrumentSplitPreference) {
        // Only the value from getValue() is stored, not the enum itself. Passing null throws
        // NullPointerException here.
        paymentInstrumentsPreference.setInstrumentSplitPreference(
                instrumentSplitPreference.getValue());
        return this;
    }

    /**
     * Instance of net-banking-allowed for the built object.
     *
     * @param isNetBankingAllowed which is being set
     * @return the object of {@link PaymentInstrumentPreferenceBuilder}
     */
    public PaymentInstrumentPreferenceBuilder setNetBankingAllowed(boolean isNetBankingAllowed) {
        paymentInstrumentsPreference.setNetBankingAllowed(isNetBankingAllowed);
        return this;
    }

    /**
     * Instance of wallet-allowed for the built object.
     *
     * @param isWalletAllowed which is being set
     * @return the object of {@link PaymentInstrumentPreferenceBuilder}
     */
    public PaymentInstrumentPreferenceBuilder setWalletAllowed(boolean isWalletAllowed) {
        paymentInstrumentsPreference.setWalletAllowed(isWalletAllowed);
        return this;
    }
}
