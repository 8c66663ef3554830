/*
 * Describes the refund choices for an order: a currency, whether refunds are automatic, the
 * available refund modes, saved bank accounts and a chosen refund target. It parcels these as a
 * flag string, the currency, two typed lists and the target, and the Parcel constructor reads them
 * back in that order.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.response.RefundMode;
import com.valvavo.android.model.response.SavedBankDetails;

import java.util.ArrayList;

public class RefundModeData implements Parcelable {

    private String currency;
    /**
     * A new instance refunds automatically and has empty lists, so the list getters do not return
     * null before the setters run.
     */
    private boolean autoRefund = true;
    private ArrayList<RefundMode> refundModes = new ArrayList<>();

    private String refundTarget;

    private ArrayList<SavedBankDetails> savedAccounts = new ArrayList<>();

    public RefundModeData() {

    }

    public RefundModeData(Parcel source) {
        // Comparing from the constant side means a null string reads as false instead of throwing;
        // only "true", in any case, restores automatic refund.
        this.autoRefund = "true".equalsIgnoreCase(source.readString());
        this.currency = source.readString();
        // readTypedList needs an existing list, so fresh lists are created for both refund modes
        // and saved accounts, each read with its own CREATOR.
        this.refundModes = new ArrayList<>();
        source.readTypedList(this.refundModes, RefundMode.CREATOR);
        this.savedAccounts = new ArrayList<>();
        source.readTypedList(this.savedAccounts, SavedBankDetails.CREATOR);
        this.refundTarget = source.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public RefundModeData createFromParcel(Parcel in) {
            return new RefundModeData(in);
        }

        @Override
        public RefundModeData[] newArray(int size) {
            return new RefundModeData[size];
        }
    };

    public String getRefundTarget() {
        return refundTarget;
    }

    public void setRefundTarget(String refundTarget) {
        this.refundTarget = refundTarget;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public ArrayList<RefundMode> getRefundModes() {
        return refundModes;
    }

    public void setRefundModes(ArrayList<RefundMode> refundModes) {
        this.refundModes = refundModes;
    }

    public ArrayList<SavedBankDetails> getSavedAccounts() {
        return savedAccounts;
    }

    public void setSavedAccounts(ArrayList<SavedBankDetails> savedAccounts) {
        this.savedAccounts = savedAccounts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the flag as text to match the string comparison in the Parcel constructor.
        dest.writeString(this.autoRefund ? "true" : "false");
        dest.writeString(this.currency);
        dest.writeTypedList(this.refundModes);
        dest.writeTypedList(this.savedAccounts);
        dest.writeString(this.refundTarget);
    }

}
