/*
 * Extends SingleItem with per-item delivery data: delivery partner, awbNumber, refund and exchange
 * flags, size and colour labels, a status, reason code, remarks and a list of TrackInfo entries.
 * Its parcel layout appends these after the parent's fields in one fixed order that the Parcel
 * constructor replays. Booleans use two encodings, a byte for trackable and the strings "true" or
 * "false" for refundable and exchangeable, and both sides must keep each field's encoding matched.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.TrackInfo;

import java.util.ArrayList;

public class OrderDetailSingleItem extends SingleItem {

    private String deliveryPartner;
    private String awbNumber;
    private boolean refundable;
    private String sku4 = "";

    private String imageUrl4 = "";

    private String sizeLabel = "";
    private String colorLabel = "";

    private boolean trackable;

    private String status2 = "";

    private boolean exchangeable = false;
    private String reasonCode = "";
    private String remarks;

    ArrayList<TrackInfo> trackInfos = new ArrayList<>();


    /**
     * A new item starts trackable; the Parcel constructor instead takes the flag from the parcel.
     */
    public OrderDetailSingleItem() {
        super();
        this.trackable = true;
    }

    /**
     * super(in) runs first because the parent's fields lead the parcel; the reads then mirror
     * writeToParcel field for field, so the two must be edited together.
     */
    public OrderDetailSingleItem(Parcel in) {
        super(in);
        this.sku4 = in.readString();
        this.imageUrl4 = in.readString();
        this.sizeLabel = in.readString();
        this.colorLabel = in.readString();
        // trackable travels as a byte, and any non-zero byte reads as true.
        trackable = in.readByte() == 0 ? false : true;
        status2 = in.readString();
        trackInfos = new ArrayList<>();
        in.readTypedList(this.trackInfos, TrackInfo.CREATOR);
        deliveryPartner = in.readString();
        awbNumber = in.readString();
        // writeToParcel always writes "true" or "false" for these two flags, so a matching write
        // never hands these readString calls a null; the comparison ignores case.
        refundable = in.readString().equalsIgnoreCase("true");
        exchangeable = in.readString().equalsIgnoreCase("true");
        reasonCode = in.readString();
        remarks = in.readString();
    }

    public void setAwbNumber(String awbNumber) {
        this.awbNumber = awbNumber;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    public String getDeliveryPartner() {
        return deliveryPartner;
    }

    public void setDeliveryPartner(String deliveryPartner) {
        this.deliveryPartner = deliveryPartner;
    }

    public ArrayList<TrackInfo> getTrackInfos() {
        return trackInfos;
    }

    public void setTrackInfos(ArrayList<TrackInfo> trackInfos) {
        this.trackInfos = trackInfos;
    }

    public boolean isTrackable() {
        return trackable;
    }

    public void setTrackable(boolean trackable) {
        this.trackable = trackable;
    }

    public String getColorLabel() {
        return colorLabel;
    }

    public void setColorLabel(String colorLabel) {
        this.colorLabel = colorLabel;
    }

    /**
     * getSku2 and setSku3 both act on sku4.
     */
    public String getSku2() {
        return sku4;
    }

    public void setStatus2(String status2) {
        this.status2 = status2;
    }

    public String getStatus2() {
        return status2;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public boolean isExchangeable() {
        return exchangeable;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSku3(String sku4) {
        this.sku4 = sku4;
    }

    public void setExchangeable(boolean exchangeable) {
        this.exchangeable = exchangeable;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public OrderDetailSingleItem[] newArray(int size) {
            return new OrderDetailSingleItem[size];
        }

        @Override
        public OrderDetailSingleItem createFromParcel(Parcel source) {
            return new OrderDetailSingleItem(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(sku4);
        dest.writeString(imageUrl4);
        dest.writeString(sizeLabel);
        dest.writeString(colorLabel);
        dest.writeByte((byte) (trackable ? 1 : 0));
        dest.writeString(status2);
        // The TrackInfo list is written between status2 and deliveryPartner, and the constructor
        // reads it back at that same spot with TrackInfo.CREATOR.
        dest.writeTypedList(trackInfos);
        dest.writeString(deliveryPartner);
        dest.writeString(awbNumber);
        dest.writeString(refundable ? "true" : "false");
        dest.writeString((exchangeable) ? "true" : "false");
        dest.writeString(reasonCode);
        dest.writeString(remarks);
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getRemarks() {
        return remarks;
    }

}
