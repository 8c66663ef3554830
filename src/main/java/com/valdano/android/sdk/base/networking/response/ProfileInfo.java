/*
 * Holds a user profile from JSON: name, phone number and a nested WalletInfo under the wallet key.
 */
package com.valdano.android.sdk.base.networking.response;

import com.google.gson.annotations.SerializedName;

public class ProfileInfo {
    @SerializedName("userName")
    private String userName;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("wallet")
    private WalletInfo wallet;


    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns the nested object itself, or null when the reply has no wallet key.
     */
    public WalletInfo getWalletInfo() {
        return wallet;
    }

    @Override
    public String toString() {
        return "ProfileInfo{" +
                "userName='" + userName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", walletInfo=" + wallet +
                '}';
    }
}
