/*
 * Holds a loyalty-card state (active flag, points, card number, validity days, pending points and
 * a message) and parcels it in a fixed order. The active flag travels as the text "true" or
 * "false" rather than as a number, and the reader turns it back into a boolean.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayBackInfo implements Parcelable {
    private boolean active;
    private int points;
    private String cardNumber;
    private int validityDays;
    private int pendingPoints;
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPoints() {
        return points;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getValidityDays() {
        return validityDays;
    }

    public void setActive(boolean active){
        this.active = active;
    }

    public PayBackInfo() {

    }

    public PayBackInfo(Parcel source) {
        // Any text other than "true" (ignoring case) reads as inactive; the writer only emits
        // "true" or "false".
        this.active = source.readString().equalsIgnoreCase("true");
        this.points = source.readInt();
        this.cardNumber = source.readString();
        this.validityDays = source.readInt();
        this.pendingPoints = source.readInt();
        this.message = source.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public PayBackInfo createFromParcel(Parcel in) {
            return new PayBackInfo(in);
        }

        @Override
        public PayBackInfo[] newArray(int size) {
            return new PayBackInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same sequence as the Parcel constructor: flag string, points, card number, validity
        // days, pending points, message.
        dest.writeString(active?"true":"false");
        dest.writeInt(this.points);
        dest.writeString(this.cardNumber);
        dest.writeInt(this.validityDays);
        dest.writeInt(this.pendingPoints);
        dest.writeString(this.message);
    }
}
