/*
 * Holds one shipping address as strings (names, two address lines, city, state, pincode, landmark,
 * mobile, country, email) and lets Android pass it between components as a Parcelable.
 * writeToParcel writes the eleven fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The parcel carries no field names, so the
 * two sequences must stay aligned. ThankYou embeds an address by calling writeToParcel and CREATOR
 * directly.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class SingleShippingAddress implements Parcelable {
    private String firstName;
    private String lastName;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String pincode;
    private String landmark;
    private String mobile;
    private String country;
    private String email;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPincode() {
        return pincode;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * CREATOR is the entry point Android uses to rebuild instances from a parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<SingleShippingAddress> CREATOR =
            new Parcelable.Creator<SingleShippingAddress>() {
                public SingleShippingAddress createFromParcel(Parcel source) {
                    return new SingleShippingAddress(source);
                }

                public SingleShippingAddress[] newArray(int size) {
                    return new SingleShippingAddress[size];
                }
            };

    /**
     * Empty constructor for building an address field by field through the setters; every field
     * starts null.
     */
    public SingleShippingAddress() {
    }

    /**
     * Reads the eleven strings in exactly the order writeToParcel writes them; swapping two reads
     * on either side would shift every later value into the wrong field, for example city into
     * state.
     */
    public SingleShippingAddress(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        city = in.readString();
        state = in.readString();
        pincode = in.readString();
        landmark = in.readString();
        mobile = in.readString();
        country = in.readString();
        email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null values are written as empty strings, so an address whose landmark was null comes
        // back from the parcel with landmark equal to "".
        dest.writeString(firstName == null ? "" : firstName);
        dest.writeString(lastName == null ? "" : lastName);
        dest.writeString(addressLine1 == null ? "" : addressLine1);
        dest.writeString(addressLine2 == null ? "" : addressLine2);
        dest.writeString(city == null ? "" : city);
        dest.writeString(state == null ? "" : state);
        dest.writeString(pincode == null ? "" : pincode);
        dest.writeString(landmark == null ? "" : landmark);
        dest.writeString(mobile == null ? "" : mobile);
        dest.writeString(country == null ? "null" : country);
        dest.writeString(email == null ? "" : email);
    }
}
