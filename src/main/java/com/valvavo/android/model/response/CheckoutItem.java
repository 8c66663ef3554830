package com.valvavo.android.model.response;

public class CheckoutItem {
    private String walletName;

    public String getWalletName() {
        return walletName;
    }
}
