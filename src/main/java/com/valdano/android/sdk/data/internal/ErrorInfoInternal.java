/*
 * Carries an error's success flag, code and message, serialized under the JSON keys onSuccess,
 * code and message, plus a response code. It starts as UNKNOWN with a generic message, and each
 * preset setter fills code and message together.
 */
package com.valdano.android.sdk.data.internal;

import com.google.gson.annotations.SerializedName;

public class ErrorInfoInternal {
    @SerializedName("onSuccess")
    private boolean success = false;

    @SerializedName("code")
    private String code = "UNKNOWN";

    @SerializedName("message")
    private String message = "Something went wrong";

    /**
     * Has no SerializedName, so Gson uses the field name; it stays 0 until setResponseCode is
     * called.
     */
    private int responseCode;

    /**
     * Every preset also forces success back to false, even after setSuccess(true).
     */
    public void setAuthorizationFailed() {
        this.success = false;
        this.code = "AUTHORIZATION_FAILED";
        this.message = "Authorization failed";
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Uses the same code as setPreconditionFailed but keeps the caller's message instead of the
     * fixed one.
     */
    public void setPreconditionMessage(String message) {
        this.success = false;
        this.code = "PRECONDITION_FAIL";
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setPreconditionFailed() {
        this.success = false;
        this.code = "PRECONDITION_FAIL";
        this.message = "Precondition failed";
    }

    public void setInternalServerError() {
        this.success = false;
        this.code = "INTERNAL_SERVER_ERROR";
        this.message = "Internal server error";
    }

    public void setChecksumError() {
        this.success = false;
        this.code = "CHECKSUM_ERROR";
        this.message = "Checksum error";
    }

    public void setNetworkError() {
        this.success = false;
        this.code = "NETWORK_ERROR";
        this.message = "Failed to connect to server. Please check internet connection.";
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ErrorInfoInternal{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", success=" + success +
                ", responseCode=" + responseCode +
                '}';
    }
}
