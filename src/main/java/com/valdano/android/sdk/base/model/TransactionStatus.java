/*
 * Gson model for a status-check response, extending BaseResponse. The top level holds a success
 * flag read from "onSuccess", a message, and a nested PaymentInfo read from "data". PaymentInfo
 * has no getters, so its fields are visible only through its toString, which the outer toString
 * embeds.
 */
package com.valdano.android.sdk.base.model;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.base.model.networking.response.BaseResponse;

/**
 * Used for status check response.
 */
public class TransactionStatus extends BaseResponse {

    /**
     * A primitive boolean, so it reads as false when the JSON omits "onSuccess".
     */
    @SerializedName("onSuccess")
    private boolean success;

    @SerializedName("message")
    private String message;

    /**
     * This stays null if the response has no "data" object, and toString then prints
     * "paymentInfo=null".
     */
    @SerializedName("data")
    private PaymentInfo paymentInfo;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }


    /**
     * Plain nested model with no getters; Gson fills its private fields by reflection.
     */
    public static class PaymentInfo {

        @SerializedName("transactionId")
        private String transactionId;

        @SerializedName("merchantId")
        private String merchantId;

        @SerializedName("providerReferenceId")
        private String providerReferenceId;

        /**
         * A boxed Long, so a missing "amount" gives null rather than 0.
         */
        @SerializedName("amount")
        private Long amount;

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

    @Override
    public String toString() {
        // The label is "PaymentStatusCheckResponse", not the class name, which matters when
        // searching logs.
        return "PaymentStatusCheckResponse{" +
                "onSuccess=" + success +
                ", message='" + message + '\'' +
                ", paymentInfo=" + paymentInfo +
                '}';
    }
}
