/*
 * Gson turns this into an action and a parameters field for the page; both stay null until set.
 */
package com.valdano.android.sdk.data.model.payload;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A back press forwarded to the page.
 */
public class BackRequest {
    @SerializedName("action")
    private String action;

    @SerializedName("parameters")
    private Map<String, String> parameters;

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * With Gson's default settings a null map is left out of the JSON, not written as null.
     */
    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }
}
