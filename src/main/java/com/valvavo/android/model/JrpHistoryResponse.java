/*
 * Bundles a status message with four optional history sections (gift cards, vouchers, signups,
 * transactions) and parcels them. Each section is preceded by a marker string saying whether its
 * data follows, so an absent section takes no space beyond its marker. The reader must consume
 * markers and section data in the same order the writer produced them.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JrpHistoryResponse implements Parcelable {

    private String statusMessage;
    private JrpHistoryData giftCards;
    private JrpHistoryData vouchers;
    private JrpHistoryData signups;
    private JrpHistoryData transactions;

    public JrpHistoryData getTransactions() {
        return transactions;
    }

    public void setTransactions(JrpHistoryData transactions) {
        this.transactions = transactions;
    }

    public JrpHistoryData getSignups() {
        return signups;
    }

    public void setSignups(JrpHistoryData signups) {
        this.signups = signups;
    }

    public JrpHistoryData getVouchers() {
        return vouchers;
    }

    public void setVouchers(JrpHistoryData vouchers) {
        this.vouchers = vouchers;
    }

    public JrpHistoryData getGiftCards() {
        return giftCards;
    }

    public void setGiftCards(JrpHistoryData giftCards) {
        this.giftCards = giftCards;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statusMessage);
        // Writes the marker, then the section's own fields inline; a null section writes only its
        // "no_" marker, so missing gift cards produce "no_gc" and nothing else.
        if(giftCards != null) {
            dest.writeString("gc");
            giftCards.writeToParcel(dest, flags);
        }
        else {
            dest.writeString("no_gc");
        }

        if(vouchers != null) {
            dest.writeString("voucher");
            vouchers.writeToParcel(dest, flags);
        }
        else {
            dest.writeString("no_voucher");
        }

        if(signups != null) {
            dest.writeString("signup");
            signups.writeToParcel(dest, flags);
        }
        else {
            dest.writeString("no_signup");
        }

        if(transactions != null) {
            dest.writeString("transaction");
            transactions.writeToParcel(dest, flags);
        }
        else {
            dest.writeString("no_transaction");
        }
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public JrpHistoryResponse createFromParcel(Parcel in) {
            return new JrpHistoryResponse(in);
        }

        @Override
        public JrpHistoryResponse[] newArray(int size) {
            return new JrpHistoryResponse[size];
        }

    };

    public JrpHistoryResponse() {

    }

    /**
     * Each readString below consumes one marker; only a matching marker triggers reading a
     * JrpHistoryData, otherwise the field stays null and the next read takes the following marker.
     */
    public JrpHistoryResponse(Parcel source) {
        this.statusMessage = source.readString();

        // Markers are compared ignoring case; "no_gc" does not equal "gc", so nothing more is read
        // for this section.
        if(source.readString().equalsIgnoreCase("gc")){
            this.giftCards = (JrpHistoryData) JrpHistoryData.CREATOR.createFromParcel(source);
        }

        if(source.readString().equalsIgnoreCase("voucher")){
            this.vouchers = (JrpHistoryData) JrpHistoryData.CREATOR.createFromParcel(source);
        }

        if(source.readString().equalsIgnoreCase("signup")){
            this.signups = (JrpHistoryData) JrpHistoryData.CREATOR.createFromParcel(source);
        }

        // Transactions come last, matching the write order of gift cards, vouchers, signups,
        // transactions.
        if(source.readString().equalsIgnoreCase("transaction")){
            this.transactions = (JrpHistoryData) JrpHistoryData.CREATOR.createFromParcel(source);
        }
    }
}
