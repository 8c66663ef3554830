/*
 * Holds a credit offering's code, title, description, expiry, enabled flag, balance and display
 * amount, and parcels all of them except the balance, which reads back as 0 in a rebuilt copy.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.utils.StringUtils;

public class ValvavoCredits implements Parcelable {

    private String code;

    private String title;

    private String description;

    private String expiry;

    private boolean enabled;

    private long balance;

    private String displayAmount;

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    /**
     * Falls back to "0.00" whenever StringUtils.isEmpty reports the stored amount empty, so
     * callers always get text to show.
     */
    public String getDisplayAmount() {
        if (!StringUtils.isEmpty(displayAmount)) {
            return displayAmount;
        }

        return "0.00";
    }

    public void setDisplayAmount(String displayAmount) {
        this.displayAmount = displayAmount;
    }

    public ValvavoCredits() {

    }

    public ValvavoCredits(Parcel in) {
        this.code = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.expiry = in.readString();
        this.displayAmount = in.readString();
        // enabled travels as the string "true" or "false"; only "true", compared ignoring case,
        // sets it.
        String enable = in.readString();
        if (enable.equalsIgnoreCase("true")) {
            this.enabled = true;
        } else {
            this.enabled = false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order here must match the Parcel constructor: code, title, description, expiry,
        // display amount, then enabled.
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(expiry);
        dest.writeString(displayAmount);
        dest.writeString((enabled) ? "true" : "false");
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public ValvavoCredits[] newArray(int size) {
            return new ValvavoCredits[size];
        }

        @Override
        public ValvavoCredits createFromParcel(Parcel source) {
            return new ValvavoCredits(source);
        }
    };

}
