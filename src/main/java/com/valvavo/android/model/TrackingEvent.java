package com.valvavo.android.model;

public class TrackingEvent {
    private String city;
    private String street;
    private boolean defaultValue;
    private String region;
    private String country;
    private String label;
    private String postcode;
    private String landmark;
    private String mobile;
    private String lastName;
    private String firstName;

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

    public void setDefault(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
