/*
 * Holds the postal address and contact name shown when reviewing a return. It is passed through an
 * Android Parcel as five strings. writeToParcel writes addressLine, city, postalCode, fullName and
 * phoneNumber in that order, and the Parcel constructor reads them in the same order. Nulls are
 * written as empty strings.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ReviewReturnAddress implements Parcelable {
    private String addressLine;
    private String city;
    private String postalCode;
    private String fullName;
    /**
     * Set only by the Parcel constructor and read only by writeToParcel, so it survives parceling
     * but nothing in this class exposes it.
     */
    private String phoneNumber;

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }

    public ReviewReturnAddress() {

    }

    public ReviewReturnAddress(Parcel in) {

        // This order must match writeToParcel field for field; a swapped pair would silently
        // exchange values, since every field is a string.
        this.addressLine = in.readString();
        this.city = in.readString();
        this.postalCode = in.readString();
        this.fullName = in.readString();
        this.phoneNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // A null becomes "", so getters on an unparceled copy return empty strings rather than
        // null.
        dest.writeString(addressLine != null ? addressLine : "");
        dest.writeString(city != null ? city : "");
        dest.writeString(postalCode != null ? postalCode : "");
        dest.writeString(fullName != null ? fullName : "");
        dest.writeString(phoneNumber != null ? phoneNumber : "");
    }

    public static final Creator CREATOR = new Creator() {
        public ReviewReturnAddress createFromParcel(Parcel in) {
            return new ReviewReturnAddress(in);
        }

        public ReviewReturnAddress[] newArray(int size) {
            return new ReviewReturnAddress[size];
        }
    };
}
