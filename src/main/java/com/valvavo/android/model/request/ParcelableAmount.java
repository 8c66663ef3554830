/*
 * Carries an amount's price, currency and flags between Android components as a Parcelable, with
 * getters that turn blank or bad values into defaults. writeToParcel and the Parcel constructor
 * must keep the same field order: value, flag, price, currency, enabled, note. Booleans are
 * written as the strings "true" and "false". remainingBalance and appliedAmount have no setters
 * and are not written to the parcel.
 */
package com.valvavo.android.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.util.StringHelper;

public class ParcelableAmount implements Parcelable {
    private String remainingBalance;
    private String appliedAmount;

    public static final Creator CREATOR = new Creator() {

        public ParcelableAmount createFromParcel(Parcel source) {
            return new ParcelableAmount(source);
        }

        public ParcelableAmount[] newArray(int size) {
            return new ParcelableAmount[size];
        }
    };

    private boolean enabled = false;

    private String value;

    private String price;

    private String currency;

    private boolean flag;

    private String note = "";

    public ParcelableAmount() {

    }

    public ParcelableAmount(Parcel source) {
        this.value = source.readString();
        // Any string other than "true", in any letter case, reads as false.
        this.flag = source.readString().equalsIgnoreCase("true");
        this.price = source.readString();
        this.currency = source.readString();
        this.enabled = source.readString().equalsIgnoreCase("true");
        this.note = source.readString();
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Blank parses as 0.0, negatives clamp to 0.0 and text that won't parse gives "0.00";
     * String.valueOf prints a double, so "12" returns "12.0", "-5" returns "0.0" and "abc" returns
     * "0.00".
     */
    public String getPrice() {
        try {
            double finalPrice = Double.parseDouble(StringHelper.isBlank(price) ? "0.0" : price);
            return String.valueOf(finalPrice < 0 ? 0.0 : finalPrice);
        } catch (Exception e) {
            return "0.00";
        }
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        // A blank currency reads back as "0.00".
        return StringHelper.isBlank(currency) ? "0.00" : currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.flag ? "true" : "false");
        dest.writeString(this.price);
        dest.writeString(this.currency);
        dest.writeString(this.enabled ? "true" : "false");
        dest.writeString(this.note);
    }

    public String getAppliedAmount() {
        return appliedAmount;
    }

    public String getRemainingBalance() {
        return remainingBalance;
    }
}
