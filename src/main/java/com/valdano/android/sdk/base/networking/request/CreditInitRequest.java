/*
 * Gson payload for starting a credit transaction, carrying merchant, user, amount, contact and
 * order fields under JSON keys equal to the field names. The four-argument constructor sets only
 * the core fields and leaves the other six null. The ten-argument one sets all of them, and the
 * setters can fill or overwrite any field afterward.
 */
package com.valdano.android.sdk.base.networking.request;

import com.google.gson.annotations.SerializedName;

public class CreditInitRequest {
    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("merchantId")
    private String merchantId;

    @SerializedName("merchantUserId")
    private String merchantUserId;

    /**
     * A boxed Long, so an amount that is never set stays null; with its default configuration,
     * Gson leaves null fields out of the JSON.
     */
    @SerializedName("amount")
    private Long amount;

    @SerializedName("mobileNumber")
    private String mobileNumber;

    @SerializedName("merchantOrderId")
    private String merchantOrderId;

    @SerializedName("message")
    private String message;

    @SerializedName("email")
    private String email;

    @SerializedName("shortName")
    private String shortName;

    @SerializedName("subMerchant")
    private String subMerchant;

    public CreditInitRequest() {
    }

    /**
     * Takes merchantId first and transactionId third, unlike the ten-argument constructor, which
     * starts with transactionId. For example, new CreditInitRequest("m1", "u1", "t1", 100L) gives
     * merchantId m1, merchantUserId u1 and transactionId t1. The three Strings can be swapped
     * without a compile error.
     */
    public CreditInitRequest(String merchantId, String merchantUserId, String transactionId, Long amount) {
        this.transactionId = transactionId;
        this.merchantId = merchantId;
        this.merchantUserId = merchantUserId;
        this.amount = amount;
    }

    /**
     * Sets all ten fields in parameter order, with transactionId first; any argument passed as
     * null leaves its field null, and Gson's default output then omits it.
     */
    public CreditInitRequest(String transactionId, String merchantId, String merchantUserId, Long amount,
                             String mobileNumber, String merchantOrderId, String message, String email, String shortName, String subMerchant) {
        this.transactionId = transactionId;
        this.merchantId = merchantId;
        this.merchantUserId = merchantUserId;
        this.amount = amount;
        this.mobileNumber = mobileNumber;
        this.merchantOrderId = merchantOrderId;
        this.message = message;
        this.email = email;
        this.shortName = shortName;
        this.subMerchant = subMerchant;
    }

    public Long getAmount() {
        return amount;
    }

    public String getEmail() {
        return email;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantOrderId() {
        return merchantOrderId;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    public String getMessage() {
        return message;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getShortName() {
        return shortName;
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

    /**
     * Prints every field in declaration order, with Strings quoted and amount unquoted.
     */
    @Override
    public String toString() {
        return "CreditInitRequest{" +
                "transactionId='" + transactionId + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", merchantUserId='" + merchantUserId + '\'' +
                ", amount=" + amount +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", merchantOrderId='" + merchantOrderId + '\'' +
                ", message='" + message + '\'' +
                ", email='" + email + '\'' +
                ", shortName='" + shortName + '\'' +
                ", subMerchant='" + subMerchant + '\'' +
                '}';
    }
}
