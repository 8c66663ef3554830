/*
 * Holds one return or refund entry for a list screen: order and return ids, product text, status,
 * refund fields and a nested ProductItem. Setters fill most fields. Several getters fall back from
 * one field to another, so what a screen shows depends on which field of each pair was set. It
 * implements Parcelable so an instance can be passed between Android components; the Parcel
 * constructor and writeToParcel must move the same fields in the same order.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionValue implements Parcelable {
    private String color;
    private ProductItem product;
    private boolean visible;
    private String statusText;
    private String inventoryLabel;
    private String brand;
    private String quantity;
    private String sku;
    private String createdOn;
    private String id;
    private String imageUrl;
    private String refundBy;
    private String refundMode;
    private String refundAmount;
    private String statusColor;
    private String refundStatus;
    private String productName;
    private String orderId;
    private String initiatedDate;
    private String returnId;
    private boolean returnActive;

    /**
     * Either flag makes this true. For example, returnActive false with visible true (set through
     * setVisible) still reports an active return.
     */
    public boolean isReturnActive() {
        return returnActive || visible;
    }

    public String getReturnId() {
        return returnId;
    }

    /**
     * Prefers initiatedDate and uses createdOn only when initiatedDate is null. An empty
     * initiatedDate is not null, so it is returned as is.
     */
    public String getInitiatedDate() {
        return initiatedDate != null ? initiatedDate : createdOn;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Same fallback as getInitiatedDate: refundStatus when it is non-null, otherwise statusText.
     * With both null the caller gets null.
     */
    public String getRefundStatus() {
        return refundStatus != null ? refundStatus : statusText;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public String getRefundMode() {
        return refundMode;
    }

    public String getRefundBy() {
        return refundBy;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSku() {
        return sku;
    }

    public void setInventoryLabel(String inventoryLabel) {
        this.inventoryLabel = inventoryLabel;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setRefundMode(String refundMode) {
        this.refundMode = refundMode;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setProduct(ProductItem product) {
        this.product = product;
    }

    public OptionValue() {
    }

    /**
     * Rebuilds an instance in exactly the order writeToParcel wrote it, because Parcel values
     * carry no names. The nested ProductItem is read first with its own class loader. Each boolean
     * comes back from a single byte, where any non-zero value means true.
     */
    protected OptionValue(Parcel in) {
        product = in.readParcelable(ProductItem.class.getClassLoader());
        visible = in.readByte() != 0;
        statusText = in.readString();
        inventoryLabel = in.readString();
        brand = in.readString();
        quantity = in.readString();
        sku = in.readString();
        createdOn = in.readString();
        id = in.readString();
        imageUrl = in.readString();
        refundBy = in.readString();
        refundMode = in.readString();
        refundAmount = in.readString();
        statusColor = in.readString();
        refundStatus = in.readString();
        productName = in.readString();
        orderId = in.readString();
        initiatedDate = in.readString();
        returnId = in.readString();
        returnActive = in.readByte() != 0;
    }

    /**
     * Returns 0 because nothing needing special handling, such as a file descriptor, is written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes product first, then one byte per boolean (1 for true, 0 for false) with the strings
     * between them. A field added here needs the matching read at the same position in the Parcel
     * constructor; otherwise every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeString(statusText);
        dest.writeString(inventoryLabel);
        dest.writeString(brand);
        dest.writeString(quantity);
        dest.writeString(sku);
        dest.writeString(createdOn);
        dest.writeString(id);
        dest.writeString(imageUrl);
        dest.writeString(refundBy);
        dest.writeString(refundMode);
        dest.writeString(refundAmount);
        dest.writeString(statusColor);
        dest.writeString(refundStatus);
        dest.writeString(productName);
        dest.writeString(orderId);
        dest.writeString(initiatedDate);
        dest.writeString(returnId);
        dest.writeByte((byte) (returnActive ? 1 : 0));
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild OptionValue instances and
     * arrays from a Parcel.
     */
    public static final Creator<OptionValue> CREATOR = new Creator<OptionValue>() {
        @Override
        public OptionValue createFromParcel(Parcel in) {
            return new OptionValue(in);
        }

        @Override
        public OptionValue[] newArray(int size) {
            // Every element of the new array starts as null.
            return new OptionValue[size];
        }
    };

    /**
     * Returns the same field as getOrderId.
     */
    public String getOrderNumber() {
        return orderId;
    }

    /**
     * Returns createdOn directly, without the preference for initiatedDate that getInitiatedDate
     * applies.
     */
    public String getReturnDate() {
        return createdOn;
    }

    /**
     * Returns statusText as stored, whereas getRefundStatus prefers refundStatus over it.
     */
    public String getStatus() {
        return statusText;
    }

    /** The pickup address: ReturnsListParser sets it as the return's product. */
    public ProductItem getPickupAddress() {
        return product;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Reads productName, the same field getProductName returns.
     */
    public String getName() {
        return productName;
    }

    /** The size: ReturnsListParser sets it as the sku's inventory label. */
    public String getSize() {
        return inventoryLabel;
    }

    public String getColor() {
        return color;
    }

    public String getQuantity() {
        return quantity;
    }

    /** The item's price: ReturnsListParser sets what was paid for it as the refund amount (0 for an exchange). */
    public String getItemPrice() {
        return refundAmount;
    }
}
