/*
 * Holds one product line as shown to the user: ids, brand, name, variant details, prices, image,
 * delivery estimate, status, return date, invoice number and an availability flag. Prices and
 * dates are kept as strings, so no parsing or formatting happens in this class. The class is moved
 * through an Android Parcel. writeToParcel writes the string fields in declaration order and then
 * the flag as a byte, and the Parcel constructor reads them back in the same order. Because every
 * null string is written as "", a rebuilt item has no null strings even if the original did.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class SingleItem implements Parcelable {

    private String productId;
    private String brand;
    private String name;
    private String sku;
    private String size;
    private String color;
    /**
     * Kept as text, so any numeric comparison of price and discountedPrice needs parsing by the
     * caller.
     */
    private String price;
    private String discountedPrice;
    private String imageUrl;
    private String deliveryEta;
    private String status;
    private String returnDate;
    private String invoiceNumber;
    /**
     * Defaults to false when never set, and it is parceled as 0 in that case.
     */
    private boolean available;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getDeliveryEta() {
        return deliveryEta;
    }

    public void setDeliveryEta(String deliveryEta) {
        this.deliveryEta = deliveryEta;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public SingleItem() {

    }

    /**
     * available is read as a byte after the thirteen strings.
     */
    public SingleItem(Parcel in) {
        // Each read must line up with the matching write in writeToParcel. All but the last field
        // are strings, so inserting or moving one on only one side would shift every later value
        // into the wrong field without an error.
        this.productId = in.readString();
        this.brand = in.readString();
        this.name = in.readString();
        this.sku = in.readString();
        this.size = in.readString();
        this.color = in.readString();
        this.price = in.readString();
        this.discountedPrice = in.readString();
        this.imageUrl = in.readString();
        this.deliveryEta = in.readString();
        this.status = in.readString();
        this.returnDate = in.readString();
        this.invoiceNumber = in.readString();
        // Any nonzero byte counts as true. writeToParcel only ever writes 1 or 0.
        this.available = in.readByte() != 0;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Example: an item with only productId "P1" set writes "P1" followed by twelve empty
        // strings and then the byte 0. It is rebuilt with empty strings in place of the nulls and
        // available false.
        dest.writeString(productId != null ? productId : "");
        dest.writeString(brand != null ? brand : "");
        dest.writeString(name != null ? name : "");
        dest.writeString(sku != null ? sku : "");
        dest.writeString(size != null ? size : "");
        dest.writeString(color != null ? color : "");
        dest.writeString(price != null ? price : "");
        dest.writeString(discountedPrice != null ? discountedPrice : "");
        dest.writeString(imageUrl != null ? imageUrl : "");
        dest.writeString(deliveryEta != null ? deliveryEta : "");
        dest.writeString(status != null ? status : "");
        dest.writeString(returnDate != null ? returnDate : "");
        dest.writeString(invoiceNumber != null ? invoiceNumber : "");
        // Example: available true writes byte 1, which reads back as true because 1 != 0.
        dest.writeByte((byte) (available ? 1 : 0));
    }

    /**
     * Used by the Parcel framework to rebuild items, for example when a list of SingleItem is read
     * with this CREATOR. newArray only allocates an empty array of the requested size.
     */
    public static final Creator CREATOR = new Creator() {
        public SingleItem createFromParcel(Parcel in) {
            return new SingleItem(in);
        }

        public SingleItem[] newArray(int size) {
            return new SingleItem[size];
        }
    };
}
