/*
 * Gson model with public fields named after their JSON keys. Three fields hold other model types
 * (AccountParams, DeviceParams and TransactionRequest2), which Gson fills from nested objects.
 * payInfo uses the nested static class below.
 */
package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.model.AccountParams;
import com.valdano.android.sdk.model.DeviceParams;
import com.valdano.android.sdk.model.TransactionRequest2;

/**
 * Everything the UPI signer needs to collect credentials for one transaction.
 */
public class CredBlockResponse {
    @SerializedName("context")
    public String context;

    @SerializedName("merchantKey")
    public String merchantKey;

    @SerializedName("xml")
    public String xml;

    @SerializedName("extra")
    public String extra;

    @SerializedName("sessionKey")
    public String sessionKey;

    @SerializedName("credAllowed")
    public AccountParams credAllowed;

    @SerializedName("npciConfig")
    public DeviceParams npciConfig;

    @SerializedName("transactionRequest")
    public TransactionRequest2 transactionRequest;

    /**
     * Starts as an empty PayInfo, so it is non-null when the object is built in code. With a
     * no-arg constructor, Gson keeps this default when the key is missing and replaces it when the
     * key is present.
     */
    @SerializedName("payInfo")
    public PayInfo payInfo = new PayInfo();

    /**
     * Static, so Gson can create it without an outer instance. Its four string fields stay null
     * when their keys are absent.
     */
    public static class PayInfo {
        @SerializedName("payeeName")
        public String payeeName;
        @SerializedName("note")
        public String note;
        @SerializedName("account")
        public String account;
        @SerializedName("refUrl")
        public String refUrl;
    }
}
