/*
 * Holds payment details from a status reply: merchant and transaction ids, a provider reference,
 * amount, payment state and response code, all filled by Gson from the named keys.
 */
package com.valdano.android.sdk.base.networking.response;

import com.google.gson.annotations.SerializedName;

public class PaymentInfo {
    @SerializedName("merchantId")
    private String merchantId;

    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("providerReferenceId")
    private String providerReferenceId;

    /**
     * Boxed, so a missing amount stays null and prints as null in toString.
     */
    @SerializedName("amount")
    private Long amount;

    /**
     * Kept as raw text; no mapping to an enum is done here.
     */
    @SerializedName("paymentState")
    private String paymentState;

    @SerializedName("payResponseCode")
    private String payResponseCode;

    @Override
    public String toString() {
        return "PaymentInfo{" +
                "transactionId='" + transactionId + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", providerReferenceId='" + providerReferenceId + '\'' +
                ", amount=" + amount +
                ", paymentState='" + paymentState + '\'' +
                ", payResponseCode='" + payResponseCode + '\'' +
                '}';
    }
}
