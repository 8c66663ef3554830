/*
 * Holds the success flag, message and code of a profile reply and can be built directly through
 * the constructor. Whether the user exists is judged from the code alone, not from the success
 * flag.
 */
package com.valdano.android.sdk.base.networking.response;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.base.enums.ResponseCode;

public class ProfileResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("code")
    private String code;

    public ProfileResponse(boolean success, String message, String code) {
        this.success = success;
        this.message = message;
        this.code = code;
    }

    /**
     * True for any code other than MERCHANT_USER_NOT_FOUND, so a reply with success false and some
     * other code still reports that the user exists.
     */
    public boolean doesUserExist() {
        return ResponseCode.from(code) != ResponseCode.MERCHANT_USER_NOT_FOUND;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "ProfileResponse{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
