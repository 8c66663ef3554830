/*
 * Gson model with three public string fields, each left null when its key is missing from the
 * reply.
 */
package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Error part of a bridge reply.
 */
public class ErrorData {
    @SerializedName("code")
    public String code;

    @SerializedName("errorCode")
    public String errorCode;

    @SerializedName("message")
    public String message;
}
