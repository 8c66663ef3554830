/*
 * Serializable user profile made of merchant user id, mobile number, email and short name, whose
 * Gson keys equal the field names. It is built either empty, for Gson or setters to fill, or
 * complete through the four-argument constructor.
 */
package com.valdano.android.sdk.base.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {
    @SerializedName("merchantUserId")
    private String merchantUserId;

    @SerializedName("mobileNumber")
    private String mobileNumber;

    @SerializedName("email")
    private String email;

    @SerializedName("shortName")
    private String shortName;

    public UserInfo() {
    }

    /**
     * Arguments are assigned in the order merchantUserId, mobileNumber, email, shortName; all four
     * are Strings, so a swapped call compiles without error.
     */
    public UserInfo(String merchantUserId, String mobileNumber, String email, String shortName) {
        this.merchantUserId = merchantUserId;
        this.mobileNumber = mobileNumber;
        this.email = email;
        this.shortName = shortName;
    }

    public String getEmail() {
        return email;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getShortName() {
        return shortName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMerchantUserId(String merchantUserId) {
        this.merchantUserId = merchantUserId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * The printed label is UserInfoResponse, not the class name, so a search through log output
     * must look for that text.
     */
    @Override
    public String toString() {
        return "UserInfoResponse{" +
                "merchantUserId='" + merchantUserId + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", email='" + email + '\'' +
                ", shortName='" + shortName + '\'' +
                '}';
    }
}
