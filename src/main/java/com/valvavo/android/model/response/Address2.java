/*
 * Models a contact address made of street, city, zip code, region and phone, and moves it through
 * an Android Parcel. The Parcel constructor and writeToParcel handle the five strings in one fixed
 * order, and CREATOR rebuilds instances from that stream.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Address2 implements Parcelable {
    private String street;
    private String city;
    private String zipCode;
    private String region;
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public String getStreet() {
        return street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public Address2() {
    }

    /**
     * Reads the strings in the exact order writeToParcel wrote them. Swapping one read on either
     * side shifts every later value into the wrong field.
     */
    public Address2(Parcel in) {
        street = in.readString();
        city = in.readString();
        zipCode = in.readString();
        region = in.readString();
        phone = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null field is written as the empty string, so after a round trip its getter returns ""
        // rather than null.
        out.writeString(street == null ? "" : street);
        out.writeString(city == null ? "" : city);
        out.writeString(zipCode == null ? "" : zipCode);
        out.writeString(region == null ? "" : region);
        out.writeString(phone == null ? "" : phone);
    }

    /**
     * The framework calls createFromParcel and newArray, which forward to create and createArray.
     */
    public static final Creator CREATOR = new Creator() {
        public Address2 create(Parcel in) {
            return new Address2(in);
        }

        public Address2[] createArray(int size) {
            return new Address2[size];
        }

        @Override
        public Address2 createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public Address2[] newArray(int size) {
            return createArray(size);
        }
    };
}
