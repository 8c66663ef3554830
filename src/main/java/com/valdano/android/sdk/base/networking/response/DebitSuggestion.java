/*
 * Holds the data section of a debit-suggestion reply, which Gson fills from the JSON keys named in
 * each SerializedName. Balances are boxed Long values, so a key missing from the JSON leaves them
 * null rather than zero, and the getters return them unchanged. The wallet state string becomes a
 * WalletState only when it is asked for.
 */
package com.valdano.android.sdk.base.networking.response;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.base.enums.WalletState;

public class DebitSuggestion {
    /**
     * Raw state text as sent, kept as a String so that any state value deserializes and is mapped
     * later through WalletState.from.
     */
    @SerializedName("walletState")
    private String walletState;

    @SerializedName("walletBalance")
    private Long walletBalance;

    @SerializedName("usableBalance")
    private Long usableBalance;

    @SerializedName("transactionLimit")
    private Long transactionLimit;

    /**
     * Primitive, so it reads false when the key is absent.
     */
    @SerializedName("upiEnabled")
    private boolean upiEnabled;

    @SerializedName("upiAccountNumber")
    private String upiAccountNumber;

    @SerializedName("allowPartialPayment")
    private String allowPartialPayment;

    @SerializedName("merchantId")
    private String merchantId;

    public DebitSuggestion() {
    }

    public String getAllowPartialPayment() {
        return allowPartialPayment;
    }

    public Long getAvailableBalanceInWallet() {
        return walletBalance;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public Long getUsableAvailableBalanceInWallet() {
        return usableBalance;
    }

    /**
     * Converts on each call; what a null or unrecognised string gives depends on WalletState.from.
     */
    public WalletState getWalletState() {
        return WalletState.from(walletState);
    }

    @Override
    public String toString() {
        return "DebitSuggestion{" +
                "upiEnabled=" + upiEnabled +
                ", upiAccountNumber='" + upiAccountNumber + '\'' +
                ", allowPartialPayment='" + allowPartialPayment + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", walletState='" + walletState + '\'' +
                ", walletBalance=" + walletBalance +
                ", usableBalance=" + usableBalance +
                ", transactionLimit=" + transactionLimit +
                '}';
    }
}
