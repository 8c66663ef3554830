/*
 * Records which payment instruments are allowed, plus a split preference, and Gson writes them
 * under keys prefixed with "is". Every allowed flag starts true, while the split preference starts
 * at 0 and is read back only through InstrumentSplitPreference.from. setDefault restores all six
 * flags and also sets the split to the MULTI_INSTRUMENT_MODE value.
 */
package com.valdano.android.sdk.base.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentInstrumentsPreference implements Serializable {

    /**
     * The Gson names carry an "is" prefix that the Java fields lack, so the JSON keys differ from
     * the field names.
     */
    @SerializedName("isWalletAllowed")
    private boolean walletAllowed = true;

    @SerializedName("isAccountAllowed")
    private boolean accountAllowed = true;

    @SerializedName("isEGVAllowed")
    private boolean egvAllowed = true;

    @SerializedName("isCreditCardAllowed")
    private boolean creditCardAllowed = true;

    @SerializedName("isDebitCardAllowed")
    private boolean debitCardAllowed = true;

    @SerializedName("isNetBankingAllowed")
    private boolean netBankingAllowed = true;

    /**
     * Stored as a raw int, not the enum, so any int can be kept here, including one with no
     * matching constant; getInstrumentSplitPreference converts it on each read.
     */
    @SerializedName("instrumentSplitPreference")
    private int instrumentSplitPreference;

    public PaymentInstrumentsPreference() {
    }

    /**
     * The argument order differs from the field order: creditCardAllowed comes before egvAllowed,
     * and instrumentSplitPreference sits before netBankingAllowed. Since six of the arguments are
     * booleans, a swapped positional call still compiles.
     */
    public PaymentInstrumentsPreference(boolean walletAllowed, boolean accountAllowed, boolean creditCardAllowed, boolean egvAllowed, boolean debitCardAllowed, int instrumentSplitPreference, boolean netBankingAllowed) {
        this.walletAllowed = walletAllowed;
        this.accountAllowed = accountAllowed;
        this.creditCardAllowed = creditCardAllowed;
        this.egvAllowed = egvAllowed;
        this.debitCardAllowed = debitCardAllowed;
        this.instrumentSplitPreference = instrumentSplitPreference;
        this.netBankingAllowed = netBankingAllowed;
    }

    /**
     * Converts the stored int through InstrumentSplitPreference.from on every call; what an
     * unmatched value yields is decided by that method.
     */
    public InstrumentSplitPreference getInstrumentSplitPreference() {
        return InstrumentSplitPreference.from(instrumentSplitPreference);
    }

    public boolean isAccountAllowed() {
        return accountAllowed;
    }

    public boolean isCreditCardAllowed() {
        return creditCardAllowed;
    }

    public boolean isDebitCardAllowed() {
        return debitCardAllowed;
    }

    public boolean isEGVAllowed() {
        return egvAllowed;
    }

    public boolean isNetBankingAllowed() {
        return netBankingAllowed;
    }

    public boolean isWalletAllowed() {
        return walletAllowed;
    }

    public void setAccountAllowed(boolean accountAllowed) {
        this.accountAllowed = accountAllowed;
    }

    public void setCreditCardAllowed(boolean creditCardAllowed) {
        this.creditCardAllowed = creditCardAllowed;
    }

    public void setDebitCardAllowed(boolean debitCardAllowed) {
        this.debitCardAllowed = debitCardAllowed;
    }

    /**
     * Unlike the field initializers, which leave the split preference at 0, this also sets the
     * split to MULTI_INSTRUMENT_MODE's value.
     */
    public void setDefault() {
        walletAllowed = true;
        accountAllowed = true;
        creditCardAllowed = true;
        egvAllowed = true;
        debitCardAllowed = true;
        netBankingAllowed = true;
        instrumentSplitPreference = InstrumentSplitPreference.MULTI_INSTRUMENT_MODE.getValue();
    }

    public void setEGVAllowed(boolean egvAllowed) {
        this.egvAllowed = egvAllowed;
    }

    public void setInstrumentSplitPreference(int instrumentSplitPreference) {
        this.instrumentSplitPreference = instrumentSplitPreference;
    }

    /**
     * The Integer overload unboxes its argument, so passing null throws NullPointerException; a
     * primitive int argument binds to the int overload instead.
     */
    public void setInstrumentSplitPreference(Integer instrumentSplitPreference) {
        this.instrumentSplitPreference = instrumentSplitPreference;
    }

    public void setNetBankingAllowed(boolean netBankingAllowed) {
        this.netBankingAllowed = netBankingAllowed;
    }

    public void setWalletAllowed(boolean walletAllowed) {
        this.walletAllowed = walletAllowed;
    }

    /**
     * Labels the flags with their JSON keys and prints the split preference as its raw int.
     */
    @Override
    public String toString() {
        return "PaymentInstrumentsPreference{" +
                "isWalletAllowed=" + walletAllowed +
                ", isAccountAllowed=" + accountAllowed +
                ", isEGVAllowed=" + egvAllowed +
                ", isCreditCardAllowed=" + creditCardAllowed +
                ", isDebitCardAllowed=" + debitCardAllowed +
                ", isNetBankingAllowed=" + netBankingAllowed +
                ", instrumentSplitPreference=" + instrumentSplitPreference +
                '}';
    }
}
