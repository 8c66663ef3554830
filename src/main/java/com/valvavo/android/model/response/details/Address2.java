/*
 * Holds street, zip, city and country as strings set through setters; the class has no getters, so
 * nothing here reads them back.
 */
package com.valvavo.android.model.response.details;

public class Address2 {
    private String country;
    private String city;
    private String zip;
    private String street;

    public void setStreet(String street) {
        this.street = street;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
