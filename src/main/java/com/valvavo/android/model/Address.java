/*
 * Address is Parcelable with one field, walletName. CREATOR rebuilds an instance from a Parcel
 * through the protected constructor, and newArray sizes the array the framework asks for.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {
    private String walletName;

    public Address() {
    }

    protected Address(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public String getWalletName() {
        return walletName;
    }
}
