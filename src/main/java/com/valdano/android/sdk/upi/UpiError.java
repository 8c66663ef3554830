package com.valdano.android.sdk.upi;

import com.google.gson.annotations.SerializedName;

/**
 * Error reported by the UPI signer, or made here in the same shape.
 */
public class UpiError {
    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    public UpiError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
