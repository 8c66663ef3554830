/*
 * Maps a payment status reply: the success flag, read from the onSuccess key, a message, and the
 * PaymentInfo under data.
 */
package com.valdano.android.sdk.base.networking.response;

import com.google.gson.annotations.SerializedName;

/**
 * Model class to extract payment status data from
 * response json.
 */

public class TransactionStatus extends BaseResponse {
    /**
     * The JSON key is onSuccess, not success; a missing key leaves it false.
     */
    @SerializedName("onSuccess")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private PaymentInfo paymentInfo;


    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "PaymentStatusCheckResponse{" +
                "onSuccess=" + success +
                ", message='" + message + '\'' +
                ", paymentInfo=" + paymentInfo +
                '}';
    }
}
