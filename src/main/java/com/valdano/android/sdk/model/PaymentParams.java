package com.valdano.android.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One name/value entry of the pay info shown by the UPI signer.
 */
public class PaymentParams {
    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private String value;

    public PaymentParams(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
