/*
 * Holds a shipping address built around a pincode lookup: location names and codes, the localities
 * offered for the pincode and the one chosen, and the address id, type and default-shipping value.
 * Setters fill the lookup fields and getters hand them on, several of them reading a field other
 * than their name, as their own comments note. The Parcel constructor and writeToParcel move all
 * sixteen fields, strings, two ints and one string list, in one fixed order that both must keep.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** Parcelable, as the address screen keeps the pincode lookup across recreation. */
public class ShippingDetails2 implements Parcelable {
    private String deliveryNotes;
    private int selectedIndex;
    private String locationCode;
    private String locality;
    private int selectedPosition;
    private String regionId;
    private String addressType;
    private String defaultShipping;
    private String addressId;
    private String state;
    private ArrayList<String> localities;
    private String pincode;
    private String countryCode;
    private String stateCode;
    private String stateName;
    private String city;

    public void setCity(String city) {
        this.city = city;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show here too.
     */
    public void setLocalities(ArrayList<String> localities) {
        this.localities = localities;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns the stored list itself; it is null until set, or when a null list was parceled.
     */
    public ArrayList<String> getLocalities() {
        return localities;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setDefaultShipping(String defaultShipping) {
        this.defaultShipping = defaultShipping;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getCity() {
        return city;
    }

    public String getPincode() {
        return pincode;
    }

    /** The state's name, as the pickup address form reads it (the lookup parser sets it as stateName). */
    public String getState() {
        return stateName;
    }

    public String getRegionId() {
        return regionId;
    }

    /**
     * The value is a string, not a boolean, so callers compare its text.
     */
    public String getDefaultShipping() {
        return defaultShipping;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public String getLocality() {
        return locality;
    }

    /** Set by a lookup that found the pincode: the country code the lookup parser sets. */
    public String getLocationCode() {
        return countryCode;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** The state's name: the address screen keeps it in its model's phone field (the lookup parser sets it as stateName). */
    public String getPhone() {
        return stateName;
    }

    /** The state's code, read as the region (set as stateCode). */
    public String getRegion() {
        return stateCode;
    }

    public String getDeliveryNotes() {
        return deliveryNotes;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public ShippingDetails2() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two ints and the string
     * list sit between strings, so moving one read shifts every later field.
     */
    protected ShippingDetails2(Parcel in) {
        deliveryNotes = in.readString();
        selectedIndex = in.readInt();
        locationCode = in.readString();
        locality = in.readString();
        selectedPosition = in.readInt();
        regionId = in.readString();
        addressType = in.readString();
        defaultShipping = in.readString();
        addressId = in.readString();
        state = in.readString();
        // createStringArrayList gives null when writeStringList was handed null, so localities may
        // come back null.
        localities = in.createStringArrayList();
        pincode = in.readString();
        countryCode = in.readString();
        stateCode = in.readString();
        stateName = in.readString();
        city = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout the Parcel constructor depends on; a new field must be
        // written and read at the same position in both methods.
        dest.writeString(deliveryNotes);
        dest.writeInt(selectedIndex);
        dest.writeString(locationCode);
        dest.writeString(locality);
        dest.writeInt(selectedPosition);
        dest.writeString(regionId);
        dest.writeString(addressType);
        dest.writeString(defaultShipping);
        dest.writeString(addressId);
        dest.writeString(state);
        dest.writeStringList(localities);
        dest.writeString(pincode);
        dest.writeString(countryCode);
        dest.writeString(stateCode);
        dest.writeString(stateName);
        dest.writeString(city);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only sizes an empty
     * array.
     */
    public static final Creator<ShippingDetails2> CREATOR = new Creator<ShippingDetails2>() {
        @Override
        public ShippingDetails2 createFromParcel(Parcel in) {
            return new ShippingDetails2(in);
        }

        @Override
        public ShippingDetails2[] newArray(int size) {
            return new ShippingDetails2[size];
        }
    };
}
