/*
 * Holds a coupon as its code, a whole-number quantity and a whole-number minimum amount, and
 * passes it between Android components as a Parcelable rebuilt by CREATOR.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable {
    private String code;
    private int quantity;
    private int minAmount;

    public Coupon() {
    }

    /**
     * Reads code, quantity and minAmount in the order writeToParcel writes them. If only one side
     * were reordered, the two int reads would silently swap values.
     */
    protected Coupon(Parcel in) {
        code = in.readString();
        quantity = in.readInt();
        minAmount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeInt(quantity);
        dest.writeInt(minAmount);
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    public int getMinAmount() {
        return minAmount;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }
}
