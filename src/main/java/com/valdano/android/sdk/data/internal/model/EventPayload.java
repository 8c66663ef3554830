package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Status part of a bridge reply, also the body the page sends with onTransactionComplete.
 */
public class EventPayload {
    public static final EventPayload EMPTY = new EventPayload(null);
    public static final EventPayload DEFAULT = new EventPayload("DEFAULT");
    public static final EventPayload SUCCESS = new EventPayload("SUCCESS");

    @SerializedName("status")
    public String status;

    public EventPayload(String status) {
        this.status = status;
    }
}
