package com.valvavo.android.model.response;

import java.util.ArrayList;
public class ShippingDetails2 {
    private String deliveryNotes;
    private String region;
    private String phone;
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

    public void setLocalities(ArrayList<String> localities) {
        this.localities = localities;
    }

    public void setState(String state) {
        this.state = state;
    }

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

    public String getState() {
        return state;
    }

    public String getRegionId() {
        return regionId;
    }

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

    public String getLocationCode() {
        return locationCode;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getPhone() {
        return phone;
    }

    public String getRegion() {
        return region;
    }

    public String getDeliveryNotes() {
        return deliveryNotes;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }
}
