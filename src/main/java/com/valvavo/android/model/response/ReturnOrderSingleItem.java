/*
 * Extends SingleItem with the return state of one order line: productName, sku3, brand2,
 * imageUrl3, reason code, quantity, refund status, pickup date, returnable flag, tracking number,
 * courier and comment. writeToParcel lets SingleItem write first and then appends twelve values.
 * The protected Parcel constructor reads them back in exactly that order, so the two lists must
 * change together. Unlike sibling classes, nulls are written as held rather than turned into "".
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ReturnOrderSingleItem extends SingleItem {

    private String productName;
    private String sku3;
    private String brand2;
    private String imageUrl3;
    private String reasonCode;
    private String returnQuantity;
    private String refundStatus;
    private String pickupDate;
    private boolean returnable;
    private String trackingNumber;
    private String courier;
    private String comment;
    // Not written to the parcel
    private String invoiceNumber2;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * A value set here lives only in memory; a copy rebuilt from a Parcel returns null.
     */
    public String getInvoiceNumber2() {
        return invoiceNumber2;
    }

    public void setInvoiceNumber2(String invoiceNumber2) {
        this.invoiceNumber2 = invoiceNumber2;
    }

    public ReturnOrderSingleItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(productName);
        dest.writeString(sku3);
        dest.writeString(brand2);
        dest.writeString(imageUrl3);
        dest.writeString(reasonCode);
        dest.writeString(returnQuantity);
        dest.writeString(refundStatus);
        // Sent as int 1 or 0 and placed before pickupDate, ahead of its declaration order. The
        // constructor reads it at that same slot and treats only 1 as true.
        dest.writeInt(returnable ? 1 : 0);
        dest.writeString(pickupDate);
        dest.writeString(trackingNumber);
        dest.writeString(courier);
        dest.writeString(comment);
    }

    /**
     * Protected: code outside the package and its subclasses reaches it only through CREATOR.
     * super(in) must come first because SingleItem's data leads the Parcel.
     */
    protected ReturnOrderSingleItem(Parcel in) {
        super(in);
        productName = in.readString();
        sku3 = in.readString();
        brand2 = in.readString();
        imageUrl3 = in.readString();
        reasonCode = in.readString();
        returnQuantity = in.readString();
        refundStatus = in.readString();
        returnable = in.readInt() == 1;
        pickupDate = in.readString();
        trackingNumber = in.readString();
        courier = in.readString();
        comment = in.readString();
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    public void setImageUrl3(String imageUrl3) {
        this.imageUrl3 = imageUrl3;
    }

    public String getReturnQuantity() {
        return returnQuantity;
    }

    public void setReturnQuantity(String returnQuantity) {
        this.returnQuantity = returnQuantity;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public String getCourier() {
        return courier;
    }

    public void setCourier(String courier) {
        this.courier = courier;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    /**
     * Typed creator used by ReturnOrder's readTypedList to rebuild each item in the list.
     */
    public static final Parcelable.Creator<ReturnOrderSingleItem> CREATOR = new Parcelable.Creator<ReturnOrderSingleItem>() {

        @Override public ReturnOrderSingleItem createFromParcel(Parcel source) {
            return new ReturnOrderSingleItem(source);
        }

        @Override public ReturnOrderSingleItem[] newArray(int size) {
            return new ReturnOrderSingleItem[size];
        }
    };
}
