package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * The page's registerApp request: the UPI token (key) and the phone number to register.
 */
public class RegisterAppRequest {
    @SerializedName("key")
    public String key;

    @SerializedName("phoneNumber")
    public String phoneNumber;
}
