/*
 * Extends SingleItem with a return reason, item name, return status and refund amount, and is
 * passed as a Parcelable. SingleItem writes and reads its part first. The four strings follow in
 * the same order on both sides, with null written as "".
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ReturnItemsDetails extends SingleItem implements Parcelable {
    private String returnReason;
    private String itemName;
    private String returnStatus;
    private String refundAmount;

    public ReturnItemsDetails() {
    }

    public ReturnItemsDetails(Parcel in) {
        // Must run before the reads below, because SingleItem's data precedes these fields in the
        // Parcel.
        super(in);
        returnReason = in.readString();
        itemName = in.readString();
        returnStatus = in.readString();
        refundAmount = in.readString();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(returnReason == null ? "" : returnReason);
        dest.writeString(itemName == null ? "" : itemName);
        dest.writeString(returnStatus == null ? "" : returnStatus);
        dest.writeString(refundAmount == null ? "" : refundAmount);
    }

    /**
     * readParcelable looks up CREATOR by name on the written class, so this field is what rebuilds
     * ReturnItemsDetails objects.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override public ReturnItemsDetails createFromParcel(Parcel source) {
            return new ReturnItemsDetails(source);
        }

        @Override public ReturnItemsDetails[] newArray(int size) {
            return new ReturnItemsDetails[size];
        }
    };

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }

    public String getItemName() {
        return itemName;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }
}
