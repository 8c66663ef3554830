/*
 * Holds a postal address: first and last name, street, landmark, city, region, postcode, country,
 * mobile number, a label and a default flag. There are setters for every field and getters for all
 * but firstName. It implements Parcelable through the methods and CREATOR below. TrackingEvent
 * extends it and adds nothing of its own.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAddress implements Parcelable {
    private String firstName;
    /**
     * Starts false; it is read through isDefault() and written through setDefault(boolean).
     */
    private boolean isDefault;
    private String region;
    private String landmark;
    private String label;
    private String country;
    private String street;
    private String city;
    private String mobile;
    private String lastName;
    /**
     * Stored as a String, so leading zeros and letters are kept exactly as set; no format check is
     * made.
     */
    private String postcode;

    public UserAddress() {
    }

    protected UserAddress(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Lets the framework rebuild a UserAddress from a Parcel or allocate an array of them;
     * newArray fills the array with nulls.
     */
    public static final Creator<UserAddress> CREATOR = new Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel in) {
            return new UserAddress(in);
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };

    public String getPostcode() {
        return postcode;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getCountry() {
        return country;
    }

    public String getLabel() {
        return label;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getRegion() {
        return region;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
