package com.valdano.android.sdk.data.model.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Sent by the page when it loads: whether it wants back presses forwarded to it.
 */
public class BackRequestInfo {
    @SerializedName("sendBackRequest")
    public boolean sendBackRequest;
}
