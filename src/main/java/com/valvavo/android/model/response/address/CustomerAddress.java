/*
 * Holds one customer address: names, address lines and locality parts, state, region, postcode,
 * country and country code, phone, type and delivery notes, plus office, default and primary
 * flags. Setters fill it and getters read it back. The Parcel constructor and writeToParcel carry
 * all twenty fields, seventeen strings and three flag bytes, in one fixed order that both must
 * keep.
 */
package com.valvavo.android.model.response.address;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable, as the saved address goes to the address screen for editing. */
public class CustomerAddress implements Parcelable {
    private String fullName;
    /**
     * The three flags, office, defaultAddress and primary, start false and travel in the parcel as
     * single bytes placed among the strings.
     */
    private boolean office;
    private String district;
    private String area;
    private String landmark;
    private boolean defaultAddress;
    private String country;
    private String addressType;
    private String deliveryNotes;
    private String postcode;
    private boolean primary;
    private String state;
    private String region;
    private String phone;
    private String city;
    private String addressLine2;
    private String addressLine1;
    /**
     * firstName and lastName are stored apart from fullName; setting them leaves fullName
     * unchanged.
     */
    private String lastName;
    private String firstName;
    private String countryCode;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * primary and defaultAddress are separate flags, and setting one does not change the other.
     */
    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setDeliveryNotes(String deliveryNotes) {
        this.deliveryNotes = deliveryNotes;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getPhone() {
        return phone;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getCity() {
        return city;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getState() {
        return state;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getCountry() {
        return country;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getArea() {
        return area;
    }

    public String getRegion() {
        return region;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Only stores the flag; nothing here ties it to addressType.
     */
    public void setOffice(boolean office) {
        this.office = office;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isOffice() {
        return office;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Only the Parcel constructor assigns fullName in this class, so it is null on an instance
     * made with the empty constructor.
     */
    public String getFullName() {
        return fullName;
    }

    public CustomerAddress() {
    }

    /**
     * Reads in exactly writeToParcel's order; the flag bytes sit at fixed places between strings,
     * so dropping or moving one read shifts every later field, for example with the phone read
     * removed, city would receive the phone number.
     */
    protected CustomerAddress(Parcel in) {
        fullName = in.readString();
        // A nonzero byte means true; writeToParcel writes 1 or 0.
        office = in.readByte() != 0;
        district = in.readString();
        area = in.readString();
        landmark = in.readString();
        defaultAddress = in.readByte() != 0;
        country = in.readString();
        addressType = in.readString();
        deliveryNotes = in.readString();
        postcode = in.readString();
        primary = in.readByte() != 0;
        state = in.readString();
        region = in.readString();
        phone = in.readString();
        city = in.readString();
        addressLine2 = in.readString();
        addressLine1 = in.readString();
        lastName = in.readString();
        firstName = in.readString();
        // Read last because writeToParcel writes it last.
        countryCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout; a new field goes at the same position here and in
        // the Parcel constructor.
        dest.writeString(fullName);
        dest.writeByte((byte) (office ? 1 : 0));
        dest.writeString(district);
        dest.writeString(area);
        dest.writeString(landmark);
        dest.writeByte((byte) (defaultAddress ? 1 : 0));
        dest.writeString(country);
        dest.writeString(addressType);
        dest.writeString(deliveryNotes);
        dest.writeString(postcode);
        dest.writeByte((byte) (primary ? 1 : 0));
        dest.writeString(state);
        dest.writeString(region);
        dest.writeString(phone);
        dest.writeString(city);
        dest.writeString(addressLine2);
        dest.writeString(addressLine1);
        dest.writeString(lastName);
        dest.writeString(firstName);
        dest.writeString(countryCode);
    }

    /**
     * Returns 0 as no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a CustomerAddress through the protected Parcel constructor; newArray returns an
     * array of nulls of the given size.
     */
    public static final Creator<CustomerAddress> CREATOR = new Creator<CustomerAddress>() {
        @Override
        public CustomerAddress createFromParcel(Parcel in) {
            return new CustomerAddress(in);
        }

        @Override
        public CustomerAddress[] newArray(int size) {
            return new CustomerAddress[size];
        }
    };
}
