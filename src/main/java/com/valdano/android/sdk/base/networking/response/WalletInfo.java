/*
 * Holds a wallet's available balance and raw state string from JSON, and maps the state to
 * WalletState on demand.
 */
package com.valdano.android.sdk.base.networking.response;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.base.enums.WalletState;

public class WalletInfo {
    @SerializedName("availableBalance")
    private Long availableBalance;
    @SerializedName("state")
    private String state;

    public Long getAvailableBalance() {
        return availableBalance;
    }

    public WalletState getWalletState() {
        // A null state gives UNKNOWN here without calling WalletState.from; any other string is
        // left to that method.
        return state == null ? WalletState.UNKNOWN : WalletState.from(state);
    }

    @Override
    public String toString() {
        return "WalletInfo{" +
                "availableBalance=" + availableBalance +
                ", walletState=" + state +
                '}';
    }
}
