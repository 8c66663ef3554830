/*
 * Models one ordered item inside a package, adding package identity, tracking entries, shipment
 * and delivery text, and cancellation details on top of SingleItem. Its state moves through a
 * Parcel: writeToParcel appends these fields after the superclass's own, and the Parcel
 * constructor reads them back in the same sequence, so the two must change together. Cancellation
 * status travels as an integer code, converted by parseCancellationStatus on the way in and by
 * cancellationStatusToCode on the way out.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.TrackInfo;
import com.valvavo.android.utils.AppUtils;

import java.util.ArrayList;

public class OrderDetailSingleItemWithPackageCancellation extends SingleItem {

    /**
     * Starts as an empty list, and getTrackInfoList hands out this same list, so changes a caller
     * makes to it are included when the item is parcelled.
     */
    ArrayList<TrackInfo> trackInfoList = new ArrayList<TrackInfo>();
    private String shipmentId;
    private String deliveryDate;

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
    private String cancelMessage = "";

    
    private String packageId = "";
    private String packageStatus = "";
    /**
     * Defaults to true for items built with the no-argument constructor; in a Parcel it is a
     * single byte, 1 for true and 0 for false.
     */
    private boolean cancellable = true;
    private String packageName = "";

    public ItemCancelStatus getCancellationStatus() {
        return cancellationStatus;
    }

    public void setCancellationStatus(ItemCancelStatus cancellationStatus) {
        this.cancellationStatus = cancellationStatus;
    }

    private ItemCancelStatus cancellationStatus = ItemCancelStatus.NOT_ENABLED;

    public enum ItemCancelStatus {
        NOT_ENABLED,
        ENABLED,
        ENABLED_BUT_NOT_INITIATEABLE
    }

    /**
     * Maps the numeric code to a status: 0 gives NOT_ENABLED, 1 ENABLED and 2
     * ENABLED_BUT_NOT_INITIATEABLE, while -1 or any other number, such as 5, falls back to
     * NOT_ENABLED, so an unknown code never yields an enabling status.
     */
    public static ItemCancelStatus parseCancellationStatus(int index) {
        if(index == -1)
            return ItemCancelStatus.NOT_ENABLED;

        try {
            switch (index) {
                case 0:
                    return ItemCancelStatus.NOT_ENABLED;
                case 1:
                    return ItemCancelStatus.ENABLED;
                case 2:
                    return ItemCancelStatus.ENABLED_BUT_NOT_INITIATEABLE;
                default:
                    return ItemCancelStatus.NOT_ENABLED;
            }
        } catch (NumberFormatException e) {
            AppUtils.log("API Issue : value for is_cancellable is returned as : " + index, false);
            return ItemCancelStatus.NOT_ENABLED;
        }
    }

    /**
     * Inverse of parseCancellationStatus: ENABLED gives 1, ENABLED_BUT_NOT_INITIATEABLE gives 2
     * and NOT_ENABLED gives 0, so writing a status and parsing it back returns the same constant.
     * The status must be non-null, because switching on a null enum reference throws
     * NullPointerException.
     */
    public static int cancellationStatusToCode(ItemCancelStatus status){
        int code = 0;
        switch (status) {
            case ENABLED: code = 1; break;
            case ENABLED_BUT_NOT_INITIATEABLE: code = 2; break;
            default:
        }
        return code;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }

        public OrderDetailSingleItemWithPackageCancellation fromParcel(Parcel in) {
            return new OrderDetailSingleItemWithPackageCancellation(in);
        }

        public OrderDetailSingleItemWithPackageCancellation[] newTypedArray(int size) {
            return new OrderDetailSingleItemWithPackageCancellation[size];
        }
    };

    /**
     * Lets SingleItem consume its part of the Parcel first, then reads this class's fields in
     * exactly the order writeToParcel wrote them; reading any field out of turn would shift every
     * later read.
     */
    public OrderDetailSingleItemWithPackageCancellation(Parcel in) {
        super(in);

        packageId = in.readString();
        packageStatus = in.readString();
        cancellable = in.readByte() != 0;
        packageName = in.readString();

        // A new list is needed because readTypedList fills the list it is given.
        trackInfoList = new ArrayList<TrackInfo>();
        in.readTypedList(trackInfoList, TrackInfo.CREATOR);

        shipmentId = in.readString();
        deliveryDate = in.readString();
        cancelMessage = in.readString();
        refundNote = in.readString();
        cancelCount = in.readInt();
        cancelReason = in.readString();
        cancellationStatus = parseCancellationStatus(in.readInt());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<TrackInfo> getTrackInfoList() {
        return trackInfoList;
    }

    public void setTrackInfoList(ArrayList<TrackInfo> trackInfoList) {
        this.trackInfoList = trackInfoList;
    }

    /**
     * Leaves fields at their initial values: the package fields, cancelMessage and refundNote
     * start as empty strings, while shipmentId, deliveryDate and cancelReason start as null.
     */
    public OrderDetailSingleItemWithPackageCancellation() {
    }


    public boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public String getPackageStatus() {
        return packageStatus;
    }

    public void setPackageStatus(String packageStatus) {
        this.packageStatus = packageStatus;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(packageId);
        dest.writeString(packageStatus);
        dest.writeByte((byte) (cancellable ? 1 : 0));
        dest.writeString(packageName);

        dest.writeTypedList(trackInfoList);
        dest.writeString(shipmentId);
        dest.writeString(deliveryDate);
        dest.writeString(cancelMessage);
        dest.writeString(refundNote);

        dest.writeInt(cancelCount);
        dest.writeString(cancelReason);
        // Stored as 0, 1 or 2 so the Parcel constructor can rebuild it with
        // parseCancellationStatus.
        dest.writeInt(cancellationStatusToCode(cancellationStatus));
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    private String refundNote = "";

    public String getRefundNote() {
        return refundNote;
    }

    public void setRefundNote(String refundNote) {
        this.refundNote = refundNote;
    }

    private int cancelCount;

    public int getCancelCount() {
        return cancelCount;
    }

    public void setCancelCount(int cancelCount) {
        this.cancelCount = cancelCount;
    }

    private String cancelReason;

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }
}
