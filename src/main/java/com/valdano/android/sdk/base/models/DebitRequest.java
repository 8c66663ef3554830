/*
 * Holds the data for a debit: transaction id, amount, user, order, accounting context, instrument
 * preference and checksum. It can be built empty and filled with setters, or built in one step
 * with the seven-argument constructor; either way, fields are stored exactly as passed.
 * Serialising it needs every non-null nested object to be Serializable too.
 */
package com.valdano.android.sdk.base.models;

import java.io.Serializable;

public class DebitRequest implements Serializable {

    private String transactionId;

    /**
     * A boxed Long, so it stays null after the no-argument constructor, and unboxing it then
     * throws NullPointerException.
     */
    private Long amount;

    private UserInfo userInfo;

    private OrderInfo orderInfo;

    private AccountingInfo accountingInfo;

    private PaymentInstrumentsPreference paymentInstrumentsPreference;

    private String checksum;

    public DebitRequest() {
    }

    /**
     * Order is transactionId, amount, userInfo, orderInfo, accountingInfo,
     * paymentInstrumentsPreference, checksum. The two Strings come first and last, so swapping
     * them still compiles.
     */
    public DebitRequest(String transactionId, Long amount, UserInfo userInfo,
            OrderInfo orderInfo, AccountingInfo accountingInfo, PaymentInstrumentsPreference paymentInstrumentsPreference, String checksum) {
        this.transactionId = transactionId;
        this.amount = amount;
        this.userInfo = userInfo;
        this.orderInfo = orderInfo;
        this.accountingInfo = accountingInfo;
        this.paymentInstrumentsPreference = paymentInstrumentsPreference;
        this.checksum = checksum;
    }

    public AccountingInfo getAccountingInfo() {
        return accountingInfo;
    }

    public Long getAmount() {
        return amount;
    }

    public String getChecksum() {
        return checksum;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public PaymentInstrumentsPreference getPaymentInstrumentsPreference() {
        return paymentInstrumentsPreference;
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
     * Stored as given; nothing in this class computes it or verifies it against the other fields.
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setPaymentInstrumentsPreference(
            PaymentInstrumentsPreference paymentInstrumentsPreference) {
        this.paymentInstrumentsPreference = paymentInstrumentsPreference;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        return "DebitRequest{" +
                "transactionId='" + transactionId + '\'' +
                ", amount=" + amount +
                ", userInfo=" + userInfo +
                ", orderInfo=" + orderInfo +
                ", checksum='" + checksum + '\'' +
                '}';
    }
}
