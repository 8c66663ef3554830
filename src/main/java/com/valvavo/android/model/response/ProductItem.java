/*
 * Holds one product item's catalog fields alongside contact and address fields. The catalog fields
 * are title, brand, size, sku, color, material, category, images, region, zone, and the stock,
 * visibility and featured flags. Catalog fields are filled through setters. sellerName and the
 * address fields have only getters in this class. OptionValue keeps one of these as its product
 * and hands it out through getPickupAddress. The Parcel constructor and writeToParcel carry only
 * the catalog fields, in a fixed order.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductItem implements Parcelable {
    private String landmark;
    private String addressScore;
    private String pincode;
    private String city;
    private String mobile;
    private String addressLine2;
    private String fullName;
    private String sellerName;
    private String price;
    private String subtitle;
    private String brand;
    private boolean visible;
    private boolean featured;
    private String note;
    private String region;
    private String thumbnail;
    private String size;
    private String sku;
    private String color;
    private String details;
    private String material;
    private String category;
    private String imageUrl;
    private String title;
    private String id;
    private String zone;
    private boolean inStock;

    /**
     * Reflects setInStock, or the last byte read from a Parcel.
     */
    public boolean isInStock() {
        return inStock;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public ProductItem() {
    }

    /**
     * Reads seventeen fields in writeToParcel's order: brand, the visible and featured bytes,
     * thirteen strings from note to zone, and then the inStock byte. price, subtitle, sellerName
     * and the address fields are not part of the parcel, so a rebuilt copy has them null.
     */
    protected ProductItem(Parcel in) {
        brand = in.readString();
        visible = in.readByte() != 0;
        featured = in.readByte() != 0;
        note = in.readString();
        region = in.readString();
        thumbnail = in.readString();
        size = in.readString();
        sku = in.readString();
        color = in.readString();
        details = in.readString();
        material = in.readString();
        category = in.readString();
        imageUrl = in.readString();
        title = in.readString();
        id = in.readString();
        zone = in.readString();
        inStock = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the constructor exactly: visible and featured go right after brand, and inStock
     * goes last. A Parcel stores values without names, so moving one write makes every later read
     * land in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brand);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (featured ? 1 : 0));
        dest.writeString(note);
        dest.writeString(region);
        dest.writeString(thumbnail);
        dest.writeString(size);
        dest.writeString(sku);
        dest.writeString(color);
        dest.writeString(details);
        dest.writeString(material);
        dest.writeString(category);
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeString(id);
        dest.writeString(zone);
        dest.writeByte((byte) (inStock ? 1 : 0));
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild ProductItem instances and
     * arrays.
     */
    public static final Creator<ProductItem> CREATOR = new Creator<ProductItem>() {
        @Override
        public ProductItem createFromParcel(Parcel in) {
            return new ProductItem(in);
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };

    /**
     * subtitle and price can be set here but are not written to the parcel.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getZone() {
        return zone;
    }

    public String getColor() {
        return color;
    }

    public String getSku() {
        return sku;
    }

    public String getRegion() {
        return region;
    }

    public String getDetails() {
        return details;
    }

    public String getCategory() {
        return category;
    }

    public String getMaterial() {
        return material;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getBrand() {
        return brand;
    }

    public String getNote() {
        return note;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * sellerName and the address getters that follow have no setter in this class and are not
     * parcelled. They return null unless the fields are filled some other way.
     */
    public String getSellerName() {
        return sellerName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCity() {
        return city;
    }

    public String getPincode() {
        return pincode;
    }

    public String getAddressScore() {
        return addressScore;
    }

    public String getLandmark() {
        return landmark;
    }

    /**
     * Returns visible as set by setVisible, or as restored from the second value in the parcel.
     */
    public boolean isVisible() {
        return visible;
    }
}
