/*
 * Gson payload for starting a debit, holding merchant, user, amount and optional order and contact
 * fields, plus a debitMode that limits the instrument. The five-argument constructor turns a
 * PayInstrumentOption into debitMode, and the other fields come from setters. The class has no
 * getters, so its values can be read back only through Gson output or toString.
 */
package com.valdano.android.sdk.base.networking.request;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.base.models.PayInstrumentOption;

public class DebitInitRequest {

    @SerializedName("merchantOrderId")
    private String merchantOrderId;
    @SerializedName("message")
    private String message;
    @SerializedName("subMerchant")
    private String subMerchant;
    @SerializedName("mobileNumber")
    private String mobileNumber;
    @SerializedName("email")
    private String email;
    @SerializedName("shortName")
    private String shortName;
    @SerializedName("transactionId")
    private String transactionId;
    @SerializedName("merchantUserId")
    private String merchantUserId;
    @SerializedName("merchantId")
    private String merchantId;
    @SerializedName("amount")
    private Long amount;
    /**
     * Holds the chosen option's string value, or null when any instrument is allowed.
     */
    @SerializedName("debitMode")
    private String debitMode;

    public DebitInitRequest() {
    }

    /**
     * option must not be null, because equals is called on it. ACCOUNT_ONLY gives debitMode
     * "ACCOUNT" and WALLET_ONLY gives "WALLET". The order and contact fields stay null until they
     * are set.
     */
    public DebitInitRequest(String merchantId, String merchantUserId, String transactionId, Long amount, PayInstrumentOption option) {
        this.transactionId = transactionId;
        this.merchantUserId = merchantUserId;
        this.merchantId = merchantId;
        this.amount = amount;
        // ANY sends no debit mode
        if (option.equals(PayInstrumentOption.ANY)) {
            // A null debitMode is left out of Gson's default output, so the request has no
            // debitMode key.
            this.debitMode = null;
        } else {
            this.debitMode = option.getValue();
        }
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    /**
     * Takes any String directly, bypassing the PayInstrumentOption mapping the constructor uses.
     */
    public void setDebitMode(String debitMode) {
        this.debitMode = debitMode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantOrderId(String merchantOrderId) {
        this.merchantOrderId = merchantOrderId;
    }

    public void setMerchantUserId(String merchantUserId) {
        this.merchantUserId = merchantUserId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setSubMerchant(String subMerchant) {
        this.subMerchant = subMerchant;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String toString() {
        return "DebitInitRequest{" +
                "transactionId='" + transactionId + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", merchantUserId='" + merchantUserId + '\'' +
                ", amount=" + amount +
                ", debitMode='" + debitMode + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", merchantOrderId='" + merchantOrderId + '\'' +
                ", message='" + message + '\'' +
                ", email='" + email + '\'' +
                ", shortName='" + shortName + '\'' +
                ", subMerchant='" + subMerchant + '\'' +
                '}';
    }
}
