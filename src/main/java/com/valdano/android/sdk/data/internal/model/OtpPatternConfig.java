package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * The page's startListeningToOTP request: the regex whose first group is the OTP.
 */
public class OtpPatternConfig {
    @SerializedName("regex")
    public String regex;
}
