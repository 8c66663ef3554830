package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body part of a bridge reply: a result body or a data object.
 */
public class ResponseEnvelope<T> {
    @SerializedName("body")
    private T body;

    @SerializedName("data")
    private Object data;

    public void setBody(T body) {
        this.body = body;
    }

    public T getBody() {
        return body;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
