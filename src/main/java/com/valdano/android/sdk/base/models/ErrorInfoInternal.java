/*
 * Models an error response with a code, message, success flag and numeric response code; Gson
 * reads the first three through the code, message and onSuccess keys. Callers start from the
 * no-argument constructor (an unknown error) or the three-argument one. They then switch to a
 * specific failure with one of the set...Error methods, each of which sets success to false and
 * overwrites code and message with a fixed ErrorCode constant and text.
 */
package com.valdano.android.sdk.base.models;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.base.enums.ErrorCode;

public class ErrorInfoInternal {
    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;
    /**
     * The JSON key is onSuccess, while the field and its accessors say success.
     */
    @SerializedName("onSuccess")
    private boolean success;
    /**
     * Stays 0 unless setResponseCode is called, and none of the error setters change it.
     */
    private int responseCode;

    /**
     * Defaults to a failure, so an object nobody updates still reports success false and code
     * UNKNOWN.
     */
    public ErrorInfoInternal() {
        this.success = false;
        this.code = ErrorCode.ERROR_UNKNOWN;
        this.message = "Something went wrong. Please try later.";
    }

    /**
     * The third argument is stored as the success flag that isSuccess returns.
     */
    public ErrorInfoInternal(String code, String message, boolean error) {
        this.code = code;
        this.message = message;
        this.success = error;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAuthError() {
        this.success = false;
        this.code = ErrorCode.ERROR_AUTHORIZATION_FAILED;
        this.message = "Authorization failed";
    }

    public void setChecksumError() {
        this.success = false;
        this.code = ErrorCode.ERROR_CHECKSUM_ERROR;
        this.message = "Checksum error";
    }

    /**
     * setCode and setMessage each change one field and leave success as it was, unlike the error
     * setters.
     */
    public void setCode(String errorCode) {
        this.code = errorCode;
    }

    public void setInternalServerError() {
        this.success = false;
        this.code = ErrorCode.ERROR_INTERNAL_SERVER_ERROR;
        this.message = "Internal server error. Please try later.";
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNetworkError() {
        this.success = false;
        this.code = ErrorCode.ERROR_NETWORK;
        this.message = "Failed to connect to server. Please check your internet connection.";
    }

    public void setNotFoundError() {
        this.success = false;
        this.code = ErrorCode.ERROR_NOT_FOUND;
        this.message = "Endpoint not found";
    }

    public void setParseError() {
        this.success = false;
        this.code = ErrorCode.PARSE_ERROR;
        this.message = "Something went wrong. Please try later.";
    }

    public void setPreconditionError() {
        this.success = false;
        this.code = ErrorCode.ERROR_PRECONDITION_FAIL;
        this.message = "Precondition failed";
    }

    /**
     * Same code as the no-argument form, but with a message the caller chooses.
     */
    public void setPreconditionError(String message) {
        this.success = false;
        this.code = ErrorCode.ERROR_PRECONDITION_FAIL;
        this.message = message;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * setResult and setSuccess write the same field.
     */
    public void setResult(boolean success) {
        this.success = success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTimeOutError() {
        this.success = false;
        this.code = ErrorCode.ERROR_TIME_OUT;
        this.message = "Failed to connect to server. Please try after sometime.";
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
