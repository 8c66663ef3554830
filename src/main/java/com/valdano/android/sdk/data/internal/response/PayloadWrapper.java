package com.valdano.android.sdk.data.internal.response;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps a request payload for the page.
 */
public class PayloadWrapper<T> {
    @SerializedName("payload")
    private T payload;

    public PayloadWrapper(T payload) {
        this.payload = payload;
    }
}
