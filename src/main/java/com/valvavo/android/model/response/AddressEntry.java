/*
 * Holds one entry's contact details (name, phone, email, city, state, zip, country, address type)
 * together with product values (brand, brandName, sku, image URL, price, special price, MRP,
 * offer, discount) and an optional Bundle. It passes all of them through a Parcel. The contact
 * fields have both setters and getters. The product values and the Bundle have getters only, so
 * apart from the Parcel constructor nothing in this class assigns them.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import android.os.Bundle;

public class AddressEntry implements Parcelable {
    private Bundle bundle;
    private String offer;
    private String mrp;
    private String brandName;
    /**
     * An int code with no named constants here; it defaults to 0 and is parceled with writeInt and
     * readInt rather than as a String.
     */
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

    public AddressEntry() {
    }

    /**
     * Reads the Bundle first and then every other field, in the exact order writeToParcel writes
     * them; a new field must take the same position in both methods. The class loader given to
     * readBundle is the one used to resolve any Parcelable or Serializable values stored inside
     * the Bundle.
     */
    protected AddressEntry(Parcel in) {
        bundle = in.readBundle(getClass().getClassLoader());
        offer = in.readString();
        mrp = in.readString();
        brandName = in.readString();
        addressType = in.readInt();
        country = in.readString();
        zip = in.readString();
        state = in.readString();
        city = in.readString();
        email = in.readString();
        phone = in.readString();
        discount = in.readString();
        specialPrice = in.readString();
        price = in.readString();
        imageUrl = in.readString();
        sku = in.readString();
        brand = in.readString();
        name = in.readString();
    }

    /**
     * Rebuilds an AddressEntry from a Parcel; AddressGroup relies on it to recreate its typed
     * list, and newArray returns an array of nulls.
     */
    public static final Creator<AddressEntry> CREATOR = new Creator<AddressEntry>() {
        @Override
        public AddressEntry createFromParcel(Parcel source) {
            return new AddressEntry(source);
        }

        @Override
        public AddressEntry[] newArray(int size) {
            return new AddressEntry[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Bundle goes first and addressType fifth as an int, the slots where readBundle and
        // readInt in the constructor expect them. A null Bundle is written in a form that makes
        // readBundle return null.
        dest.writeBundle(bundle);
        dest.writeString(offer);
        dest.writeString(mrp);
        dest.writeString(brandName);
        dest.writeInt(addressType);
        dest.writeString(country);
        dest.writeString(zip);
        dest.writeString(state);
        dest.writeString(city);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(discount);
        dest.writeString(specialPrice);
        dest.writeString(price);
        dest.writeString(imageUrl);
        dest.writeString(sku);
        dest.writeString(brand);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
