/*
 * Holds the data for a credit: transaction id, amount, user, order, credit type, accounting
 * context and checksum, read and written only through getters and setters. It is Serializable, so
 * serialising it needs every non-null UserInfo, OrderInfo and AccountingInfo it holds to be
 * Serializable as well.
 */
package com.valdano.android.sdk.base.models;

import com.valdano.android.sdk.base.enums.CreditType;

import java.io.Serializable;

public class CreditRequest implements Serializable{

    private String transactionId;

    /**
     * A boxed Long, so it is null when unset; callers must check it before unboxing.
     */
    private Long amount;

    private UserInfo userInfo;

    private OrderInfo orderInfo;

    private CreditType creditType;

    private AccountingInfo accountingInfo;

    private String checksum;

    public AccountingInfo getAccountingInfo() {
        return accountingInfo;
    }

    public Long getAmount() {
        return amount;
    }

    public String getChecksum() {
        return checksum;
    }

    /**
     * Returns INSTANT when no type was set, so callers never get null here, though toString shows
     * the raw field and can print null.
     */
    public CreditType getCreditType() {
        return creditType == null? CreditType.INSTANT : creditType;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setAccountingInfo(AccountingInfo accountingInfo) {
        this.accountingInfo = accountingInfo;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    /**
     * Stored exactly as given; nothing in this class computes or checks it.
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setCreditType(CreditType creditType) {
        this.creditType = creditType;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        return "CreditRequest{" +
                "transactionId='" + transactionId + '\'' +
                ", amount=" + amount +
                ", userInfo=" + userInfo +
                ", orderInfo=" + orderInfo +
                ", creditType=" + creditType +
                ", checksum='" + checksum + '\'' +
                '}';
    }
}
