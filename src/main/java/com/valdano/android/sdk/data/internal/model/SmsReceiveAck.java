package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply data telling the page that the SMS went out.
 */
public class SmsReceiveAck {
    public static final SmsReceiveAck INSTANCE = new SmsReceiveAck();

    @SerializedName("sent")
    public boolean sent = true;
}
