/*
 * Address2 holds six address parts, country through line1. All six have setters, but only line1
 * and line2 can be read back.
 */
package com.valvavo.android.model;

public class Address2 {
    private String country;
    private String postcode;
    private String state;
    private String city;
    private String line2;
    private String line1;

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }
}
