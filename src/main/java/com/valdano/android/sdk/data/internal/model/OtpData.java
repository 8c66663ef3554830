package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * The OTP read from an incoming SMS.
 */
public class OtpData {
    @SerializedName("otp")
    public String otp;

    public OtpData(String otp) {
        this.otp = otp;
    }
}
