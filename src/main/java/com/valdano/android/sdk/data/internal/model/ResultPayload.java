package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome of an intent fired for the page.
 */
public class ResultPayload {
    @SerializedName("cancelled")
    private boolean cancelled;

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
