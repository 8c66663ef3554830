/*
 * Mutable product record with string fields for display and pricing, a quantity, a page number and
 * a list of Option entries, which can pass between Android components as a Parcelable. The
 * no-argument constructor sets page from defaultPage and starts an empty option list, while the
 * Parcel constructor restores every field, page and options included. writeToParcel and the Parcel
 * constructor must keep the same field order. Subclasses append their own fields after the base
 * ones, so this order is a shared prefix of their parcel formats.
 */
package com.valvavo.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Product2 implements Parcelable {
    private int page;
    /**
     * Value that page takes in the no-argument constructor. It is not written to the Parcel, and
     * the field initializer gives it 123 under both constructors.
     */
    private int defaultPage = 123;

    private boolean available;
    private String title;
    private String brand;
    private String color;
    private String size;
    private String price;
    private String image;
    private String sku;
    private String description;
    private String currency;
    private String subtitle;
    private int quantity;
    private String url;
    private String thumbnail;
    private String barcode;
    private ArrayList<Option> options;

    public Product2() {
        page = defaultPage;
        options = new ArrayList<>();
    }

    public Product2(Parcel in) {
        // The field order here must match writeToParcel exactly. The boolean travels as one byte,
        // and any nonzero byte reads back as true.
        available = in.readByte() != 0;
        title = in.readString();
        brand = in.readString();
        color = in.readString();
        size = in.readString();
        price = in.readString();
        image = in.readString();
        sku = in.readString();
        description = in.readString();
        currency = in.readString();
        subtitle = in.readString();
        quantity = in.readInt();
        url = in.readString();
        thumbnail = in.readString();
        barcode = in.readString();
        page = in.readInt();
        // Passing Option's class loader lets the Parcel find Option's CREATOR and rebuild each
        // element.
        options = in.readArrayList(Option.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeString(title);
        dest.writeString(brand);
        dest.writeString(color);
        dest.writeString(size);
        dest.writeString(price);
        dest.writeString(image);
        dest.writeString(sku);
        dest.writeString(description);
        dest.writeString(currency);
        dest.writeString(subtitle);
        dest.writeInt(quantity);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeString(barcode);
        // page follows barcode and options come last, matching the read order in the Parcel
        // constructor.
        dest.writeInt(page);
        dest.writeList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Returns the live list, so changes made through it show in this product and in any later
     * parcelling.
     */
    public ArrayList<Option> getOptions() {
        return options;
    }

    public void addOption(Option option) {
        // Appends without checking for null or duplicates.
        this.options.add(option);
    }

    /**
     * Rebuilds a plain Product2; a subclass that declares its own CREATOR is restored through that
     * one instead.
     */
    public static final Creator<Product2> CREATOR = new Creator<Product2>() {
        @Override
        public Product2 createFromParcel(Parcel in) {
            return new Product2(in);
        }

        @Override
        public Product2[] newArray(int size) {
            return new Product2[size];
        }
    };
}
