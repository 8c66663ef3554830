/*
 * Serializable pair of a merchant order id and a message, whose Gson names match the field names,
 * so the JSON keys are merchantOrderId and message.
 */
package com.valdano.android.sdk.base.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    @SerializedName("merchantOrderId")
    private String merchantOrderId;

    @SerializedName("message")
    private String message;

    /**
     * Lets Gson or callers build an empty instance; both fields stay null until they are set.
     */
    public OrderInfo() {
    }

    public OrderInfo(String merchantOrderId, String message) {
        this.merchantOrderId = merchantOrderId;
        this.message = message;
    }


    public String getMerchantOrderId() {
        return merchantOrderId;
    }

    public String getMessage() {
        return message;
    }

    public void setMerchantOrderId(String merchantOrderId) {
        this.merchantOrderId = merchantOrderId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Each value is quoted, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "OrderInfo{" +
                "merchantOrderId='" + merchantOrderId + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
