/*
 * Carries a product's id, category, image URL, price, brand, title, size, colour and SKU, all as
 * strings, across an Android Parcel. writeToParcel and the CREATOR handle the nine fields in the
 * same order, so a new field must be added at the same position in both or every later field
 * shifts.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Item implements Parcelable {

    private String productId;
    private String categoryName;
    private String imageUrl;
    /**
     * Price is kept as text, so any arithmetic on it needs parsing by the caller.
     */
    private String price;
    private String brand;
    private String title;
    private String size;
    private String color;
    private String sku;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(productId);
        out.writeString(categoryName);
        out.writeString(imageUrl);
        out.writeString(price);
        out.writeString(brand);
        out.writeString(title);
        out.writeString(size);
        out.writeString(color);
        out.writeString(sku);
    }

    /**
     * Builds an Item through the default constructor and assigns the fields directly, since the
     * class declares no Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Item createFromParcel(Parcel in) {
            // We just need to copy data from the source parcel
            Item r = new Item();
            // Each readString consumes the next string, so these lines must stay in
            // writeToParcel's order.
            r.productId = in.readString();
            r.categoryName = in.readString();
            r.imageUrl = in.readString();
            r.price = in.readString();
            r.brand = in.readString();
            r.title = in.readString();
            r.size = in.readString();
            r.color = in.readString();
            r.sku = in.readString();
            return r;
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

}
