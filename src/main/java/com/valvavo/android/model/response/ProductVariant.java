/*
 * Holds one variant of a product (title, availability, code, brand, colour, size, price, discount,
 * three image URLs and tags) and carries it through a Parcel. CREATOR calls the protected Parcel
 * constructor, which reads the fields in exactly the order writeToParcel writes them, so the two
 * must change together. The no-argument constructor and the setters build variants directly.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductVariant implements Parcelable {
    public static final Creator<ProductVariant> CREATOR = new Creator<ProductVariant>() {
        public ProductVariant createFromParcel(Parcel in) {
            return new ProductVariant(in);
        }

        public ProductVariant[] newArray(int size) {
            return new ProductVariant[size];
        }
    };

    /**
     * Fields without a modifier are package-private, so code in this package can read them without
     * getters. Several, such as code and the URLs, have only setters here.
     */
    String title;
    boolean available;
    String code;
    String brand;
    String color;
    String size;
    String price;
    String discount;
    String thumbnailUrl;
    String zoomUrl;
    String largeUrl;
    private ArrayList<String> tags;

    protected ProductVariant(Parcel in) {
        title = in.readString();
        // available travels as one byte: 1 for true and 0 for false. Any non-zero byte reads as
        // true.
        available = in.readByte() != 0;
        code = in.readString();
        brand = in.readString();
        color = in.readString();
        size = in.readString();
        price = in.readString();
        discount = in.readString();
        thumbnailUrl = in.readString();
        zoomUrl = in.readString();
        largeUrl = in.readString();
        // createStringArrayList mirrors writeStringList: a null tags list comes back as null, and
        // an empty list comes back as an empty list.
        tags = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeString(code);
        dest.writeString(brand);
        dest.writeString(color);
        dest.writeString(size);
        dest.writeString(price);
        dest.writeString(discount);
        dest.writeString(thumbnailUrl);
        dest.writeString(zoomUrl);
        dest.writeString(largeUrl);
        // This must stay the last value written so it lines up with the last read in the
        // constructor.
        dest.writeStringList(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * Leaves every field null or false for the setters to fill.
     */
    public ProductVariant() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setBrand(String brand) {
        this.brand = brand;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setZoomUrl(String zoomUrl) {
        this.zoomUrl = zoomUrl;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }
}
