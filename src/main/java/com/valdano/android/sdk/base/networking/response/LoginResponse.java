/*
 * Carries the result of a login call as Gson maps it from JSON: user id, access and refresh
 * tokens, token lifetime, a PIN flag and phone number. Every field also has a setter, so callers
 * can build or adjust one by hand; getters and setters only read or write the field, with no
 * checks.
 */
package com.valdano.android.sdk.base.networking.response;

import com.google.gson.annotations.SerializedName;

/**
 * Response for login request
 */
public class LoginResponse {

    @SerializedName("userId")
    private String userId;

    @SerializedName("token")
    private String token;

    @SerializedName("refreshToken")
    private String refreshToken;

    /**
     * Primitive long, so an absent key reads as 0; the unit and reference point are not fixed
     * here.
     */
    @SerializedName("tokenExpiresAfter")
    private long tokenExpiresAfter;

    /**
     * Exposed as isPinAuthRequired and setPinAuthRequired, while the JSON key stays pinAuthNeeded.
     */
    @SerializedName("pinAuthNeeded")
    private boolean pinAuthNeeded;

    /**
     * Plain string as sent; no format is enforced here.
     */
    @SerializedName("phoneNumber")
    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getToken() {
        return token;
    }

    public long getTokenExpiresAfter() {
        return tokenExpiresAfter;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isPinAuthRequired() {
        return pinAuthNeeded;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPinAuthRequired(boolean isPinAuthRequired) {
        this.pinAuthNeeded = isPinAuthRequired;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenExpiresAfter(long tokenExpiresAfter) {
        this.tokenExpiresAfter = tokenExpiresAfter;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "LoginOrCreateUserResponse{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", tokenExpiresAfter=" + tokenExpiresAfter +
                ", isPinAuthRequired=" + pinAuthNeeded +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
