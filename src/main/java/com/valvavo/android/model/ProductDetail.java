/*
 * Carries five text fields of a product (name, badge, brand, color, category) that callers set
 * through setters, and moves them between Android components as a Parcelable. The class has no
 * getters, so a copy's values are reached only through the Parcel methods below.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductDetail implements Parcelable {
    private String name;
    private String badge;
    private String brand;
    private String color;
    private String category;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProductDetail() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel strings carry no
     * names, so swapping two lines in either method silently swaps the values. A null written by
     * writeString comes back as null.
     */
    protected ProductDetail(Parcel in) {
        name = in.readString();
        badge = in.readString();
        brand = in.readString();
        color = in.readString();
        category = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(badge);
        dest.writeString(brand);
        dest.writeString(color);
        dest.writeString(category);
    }

    /**
     * Rebuilds instances from a Parcel for Intents and Bundles; newArray only allocates an array
     * of the requested size, filled with nulls.
     */
    public static final Creator<ProductDetail> CREATOR = new Creator<ProductDetail>() {
        @Override
        public ProductDetail createFromParcel(Parcel in) {
            return new ProductDetail(in);
        }

        @Override
        public ProductDetail[] newArray(int size) {
            return new ProductDetail[size];
        }
    };
}
