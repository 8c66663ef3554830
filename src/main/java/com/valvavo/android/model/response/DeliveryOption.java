package com.valvavo.android.model.response;

public class DeliveryOption {
    private boolean office;
    private String region;
    private boolean valid;
    private String addressType;
    private String country;
    private String phone;
    private boolean primary;
    private String postcode;
    private String stateCode;
    private String addressLine2;
    private String addressLine1;
    private String lastName;
    private String code;
    private String mobile;
    private String addressNote;
    private String label;
    private String name;
    private String pincode;
    private String streetAddress;
    private String city;
    private String countryCode;
    private String state;
    private boolean express;
    private String locality;
    public static final String CREATOR = "creator";

    public void writeToParcel(Parcel arg0, int arg1) {
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setExpress(boolean express) {
        this.express = express;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAddressNote(String addressNote) {
        this.addressNote = addressNote;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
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

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setOffice(boolean office) {
        this.office = office;
    }
}
