/*
 * Read-only Gson model: Gson fills the four private fields from the request JSON, and the getters
 * return them. A getter returns null for any missing key.
 */
package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * The page's fireIntent request.
 */
public class IntentRequest {
    /**
     * No constructor or setter in this class sets these fields, so their values come only from
     * JSON parsing.
     */
    @SerializedName("action")
    private String action;
    @SerializedName("uri")
    private String uri;
    @SerializedName("chooserTitle")
    private String chooserTitle;
    @SerializedName("redirectPath")
    private String redirectPath;

    public String getAction() {
        return action;
    }

    public String getUri() {
        return uri;
    }

    public String getChooserTitle() {
        return chooserTitle;
    }

    public String getRedirectPath() {
        return redirectPath;
    }
}
