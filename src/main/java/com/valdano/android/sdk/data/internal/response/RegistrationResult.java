/*
 * Serializes to one JSON field, registered, which stays false until setRegistered sets it.
 */
package com.valdano.android.sdk.data.internal.response;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the registerApp reply.
 */
public class RegistrationResult {
    @SerializedName("registered")
    private boolean registered;

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
