/*
 * Holds the product values a listing or cart row uses (ids, prices, stock status, images, brand,
 * size, color and category details), mostly as Strings, with a mix of getters and setters. Only
 * eight fields travel through the Parcelable methods: brickName, skuId, category, itemType,
 * content, qty, price and contentId. An instance rebuilt through CREATOR therefore keeps those
 * eight, while every other String is null and quantity is 0. tag, url and stockStatus have setters
 * only. description, name and quantity have getters only and are never assigned in this class.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductInfo implements Parcelable {
    private String tag;
    private String url;
    private String stockStatus;
    private String description;
    /**
     * A numeric count kept apart from the String qty below; nothing here keeps the two in
     * agreement, and only qty is parceled.
     */
    private int quantity;
    private String name;
    /**
     * Prices and discount are Strings, so this class does no parsing, arithmetic or currency
     * formatting on them.
     */
    private String oldPrice;
    private String id;
    private String discount;
    private String sku;
    private String brand;
    private String imageUrl;
    private String title;
    private String color;
    private String size;
    private String brickName;
    private String skuId;
    private String category;
    private String itemType;
    private String content;
    private String qty;
    private String price;
    private String contentId;

    public String getContentId() {
        return contentId;
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }

    public String getContent() {
        return content;
    }

    public String getItemType() {
        return itemType;
    }

    public String getCategory() {
        return category;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getBrickName() {
        return brickName;
    }

    public ProductInfo() {
    }

    /**
     * Reads the eight parceled fields in the same order writeToParcel writes them. A new parceled
     * field must go at the same position in both methods, or every later value shifts by one.
     */
    protected ProductInfo(Parcel in) {
        brickName = in.readString();
        skuId = in.readString();
        category = in.readString();
        itemType = in.readString();
        content = in.readString();
        qty = in.readString();
        price = in.readString();
        contentId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brickName);
        dest.writeString(skuId);
        dest.writeString(category);
        dest.writeString(itemType);
        dest.writeString(content);
        dest.writeString(qty);
        dest.writeString(price);
        dest.writeString(contentId);
    }

    /**
     * Rebuilds a ProductInfo from a Parcel; newArray returns an array of nulls of the given size.
     */
    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };

    public String getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBrand() {
        return brand;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getDiscount() {
        return discount;
    }

    public String getId() {
        return id;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
