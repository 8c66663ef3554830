/*
 * Gson reads this from the page's JSON and writes it back under the txn-style names; amount,
 * mobile number, app id and device id can be replaced through the setters before that.
 */
package com.valdano.android.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * The transaction ("salt") the UPI signer binds the credentials to.
 */
public class TransactionRequest2 {
    /**
     * There is no setter: the transaction id, payer and payee come only from deserialization.
     */
    @SerializedName("txnId")
    private String transactionId;
    @SerializedName("txnAmount")
    private String amount;
    @SerializedName("payerAddr")
    private String payerAddress;
    @SerializedName("payeeAddr")
    private String payeeAddress;
    @SerializedName("mobileNumber")
    private String mobileNumber;
    @SerializedName("appId")
    private String appId;
    @SerializedName("deviceId")
    private String deviceId;

    public String getTransactionId() {
        return transactionId;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Replaces the amount the page sent; it is kept as a string, so its formatting passes through
     * unchanged.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayerAddress() {
        return payerAddress;
    }

    public String getPayeeAddress() {
        return payeeAddress;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
