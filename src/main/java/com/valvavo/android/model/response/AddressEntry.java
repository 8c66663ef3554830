package com.valvavo.android.model.response;

import android.os.Bundle;

public class AddressEntry {
    private Bundle bundle;
    private String offer;
    private String mrp;
    private String brandName;
    private int addressType;
    private String country;
    private String zip;
    private String state;
    private String city;
    private String email;
    private String phone;
    private String discount;
    private String specialPrice;
    private String price;
    private String imageUrl;
    private String sku;
    private String brand;
    private String name;

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getSku() {
        return sku;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZip() {
        return zip;
    }

    public String getEmail() {
        return email;
    }

    public Bundle toBundle() {
        return null;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getMrp() {
        return mrp;
    }

    public String getOffer() {
        return offer;
    }

    public int getAddressType() {
        return addressType;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
