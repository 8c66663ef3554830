/*
 * Holds a page's SMS-send request as Gson reads it from JSON: the recipient, the text, the SIM
 * choice and whether to exit once the SMS is sent.
 */
package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.device.SimInfoUtils;

/**
 * The page's sendSMS request.
 */
public class SmsRequest {
    @SerializedName("phoneNumber")
    public String phoneNumber;
    @SerializedName("message")
    public String message;
    @SerializedName("simSelectionMode")
    public String simSelectionMode;
    @SerializedName("simInfo")
    public SimInfoUtils.SimInfo simInfo;
    /**
     * False when the JSON leaves it out.
     */
    @SerializedName("exitOnSent")
    public boolean exitOnSent;
}
