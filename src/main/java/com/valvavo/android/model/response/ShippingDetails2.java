package com.valvavo.android.model.response;

import java.util.ArrayList;
public class ShippingDetails2 {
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
}
