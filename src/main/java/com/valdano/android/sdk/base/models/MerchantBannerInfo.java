/*
 * Holds the text and logo for a merchant banner as a Serializable bean. The constructor fills
 * every field once, and the setters can change them later.
 */
package com.valdano.android.sdk.base.models;

import java.io.Serializable;

/**
 * This POJO can be used in intent extras as
 * the instances are Serializable.
 */
public class MerchantBannerInfo implements Serializable {
    private String merchantName, orderIdLine, amountLine;
    /**
     * merchantLogo has package-private access, so classes in this package can read or change it
     * without going through the getter or setter.
     */
    int merchantLogo; // Pass the resId of the merchant logo.

    /**
     * orderId and amount are stored as orderIdLine and amountLine exactly as given, with no
     * formatting, so callers pass the finished line text.
     */
    public MerchantBannerInfo(String merchantName, int merchantLogo, String orderId, String amount) {
        this.merchantName = merchantName;
        this.merchantLogo = merchantLogo;
        this.orderIdLine = orderId;
        this.amountLine = amount;
    }

    public String getAmountLine() {
        return amountLine;
    }

    public int getMerchantLogo() {
        return merchantLogo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getOrderIdLine() {
        return orderIdLine;
    }

    public void setAmountLine(String amountLine) {
        this.amountLine = amountLine;
    }

    public void setMerchantLogo(int merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setOrderIdLine(String orderIdLine) {
        this.orderIdLine = orderIdLine;
    }
}
