/*
 * Gson payload for a payment, carrying merchant id, amount, transaction and order ids, a note, a
 * sub-merchant and an optional instrument suggestion. The six-argument constructor fills
 * everything except the instrument, which only setInstrumentSuggestion sets. No getter returns the
 * instrument, so it shows up only in serialized output and in toString.
 */
package com.valdano.android.sdk.base.networking.request;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.base.app.InstrumentSuggestion;

public class PayRequest {

    @SerializedName("merchantId")
    private String merchantId;

    @SerializedName("amount")
    private Long amount;

    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("merchantOrderId")
    private String merchantOrderId;

    /**
     * The Java field is note, but the JSON key is message, so getNote and setNote handle the value
     * that goes out under message.
     */
    @SerializedName("message")
    private String note;

    @SerializedName("subMerchant")
    private String subMerchant;

    /**
     * Gson writes this as a nested JSON object under the key instrument; it stays null, and is
     * therefore omitted by default, unless setInstrumentSuggestion is called.
     */
    @SerializedName("instrument")
    private InstrumentSuggestion instrument;

    public PayRequest() {
    }

    /**
     * Parameter order is merchantId, amount, transactionId, merchantOrderId, note, subMerchant;
     * the four Strings after amount can be swapped without a compile error.
     */
    public PayRequest(String merchantId, Long amount, String transactionId, String merchantOrderId, String note, String subMerchant) {
        this.merchantId = merchantId;
        this.amount = amount;
        this.transactionId = transactionId;
        this.merchantOrderId = merchantOrderId;
        this.note = note;
        this.subMerchant = subMerchant;
    }

    public Long getAmount() {
        return amount;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantOrderId() {
        return merchantOrderId;
    }

    public String getNote() {
        return note;
    }

    public String getSubMerchant() {
        return subMerchant;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setInstrumentSuggestion(InstrumentSuggestion instrument) {
        this.instrument = instrument;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantOrderId(String merchantOrderId) {
        this.merchantOrderId = merchantOrderId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSubMerchant(String subMerchant) {
        this.subMerchant = subMerchant;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Labels the instrument as instrumentSuggestion and prints it through that class's own
     * toString.
     */
    @Override
    public String toString() {
        return "PayRequest{" +
                "merchantId='" + merchantId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", amount=" + amount +
                ", merchantOrderId='" + merchantOrderId + '\'' +
                ", note='" + note + '\'' +
                ", subMerchant='" + subMerchant + '\'' +
                ", instrumentSuggestion=" + instrument +
                '}';
    }
}
