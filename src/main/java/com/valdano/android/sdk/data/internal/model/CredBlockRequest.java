package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * The page's generateCredBlock request; data is the encrypted {@link CredBlockResponse} JSON.
 */
public class CredBlockRequest {
    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
