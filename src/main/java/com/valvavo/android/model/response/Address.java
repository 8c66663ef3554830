package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {
    private String price;
    private String subtitle;
    private String sku;
    private String region;
    private String material;
    private String details;
    private String zone;
    private String color;
    private String category;
    private String brand;
    private String title;
    private String size;
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Address() {
    }

    protected Address(Parcel in) {
        price = in.readString();
        subtitle = in.readString();
        sku = in.readString();
        region = in.readString();
        material = in.readString();
        details = in.readString();
        zone = in.readString();
        color = in.readString();
        category = in.readString();
        brand = in.readString();
        title = in.readString();
        size = in.readString();
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(price);
        dest.writeString(subtitle);
        dest.writeString(sku);
        dest.writeString(region);
        dest.writeString(material);
        dest.writeString(details);
        dest.writeString(zone);
        dest.writeString(color);
        dest.writeString(category);
        dest.writeString(brand);
        dest.writeString(title);
        dest.writeString(size);
        dest.writeString(id);
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
