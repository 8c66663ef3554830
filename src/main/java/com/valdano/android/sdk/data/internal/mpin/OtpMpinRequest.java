/*
 * Adds an OTP and a PIN value under the JSON keys otp and mpin.
 */
package com.valdano.android.sdk.data.internal.mpin;

import com.google.gson.annotations.SerializedName;

public class OtpMpinRequest extends MpinRequest {
    @SerializedName("otp")
    public String otp;

    @SerializedName("mpin")
    public String mpin;

}
