/*
 * Holds the detail of one order, grouping its items by package, along with order-level return and
 * cancel statuses. The two static parsers turn flag strings into those statuses, and writeToParcel
 * and the Parcel constructor move the whole order, including each package's item list, through a
 * Parcel in one fixed field order. Optional nested objects are preceded by a marker string that
 * tells the reader whether to unparcel them. Equality and hashing depend on the order number
 * alone.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class OrderDetailWithPackageCancellation implements Parcelable {


    public enum ReturnStatus {
        NOT_ENABLED,
        ENABLED,
        ENABLED_BUT_NOT_INITIATEABLE
    }

    public enum CancelStatus {
        NOT_ENABLED,
        ENABLED,
        ENABLED_BUT_NOT_INITIATEABLE
    }


    private String orderNumber = "";
    private String orderDate = "";
    private SingleShippingAddress shippingAddress = new SingleShippingAddress();
    private OrderTotal orderTotal = new OrderTotal();
    /**
     * Keyed by package id; LinkedHashMap keeps insertion order, so packages come back from a
     * Parcel in the order they were written.
     */
    private LinkedHashMap<String ,ArrayList<OrderDetailSingleItemWithPackageCancellation>> itemsByPackage = new LinkedHashMap<String , ArrayList<OrderDetailSingleItemWithPackageCancellation>>();
    private ReturnStatus returnStatus= ReturnStatus.NOT_ENABLED;

    /**
     * Parses a numeric flag string: "0", "1" and "2" map to NOT_ENABLED, ENABLED and
     * ENABLED_BUT_NOT_INITIATEABLE. A value StringUtils.isEmpty reports as empty, any other number
     * such as "5", or text that is not an integer such as "yes" yields NOT_ENABLED, and the last
     * case is also logged.
     */
    public static ReturnStatus parseReturnStatus(String index) {
        if (StringUtils.isEmpty(index))
            return ReturnStatus.NOT_ENABLED;

        try {
            switch (Integer.parseInt(index)) {
                case 0:
                    return ReturnStatus.NOT_ENABLED;
                case 1:
                    return ReturnStatus.ENABLED;
                case 2:
                    return ReturnStatus.ENABLED_BUT_NOT_INITIATEABLE;
                default:
                    return ReturnStatus.NOT_ENABLED;
            }
        } catch (NumberFormatException e) {
            AppUtils.log("API Issue : value for return_enable_flag is returned as : " + index, false);
            return ReturnStatus.NOT_ENABLED;
        }
    }

    private CancelStatus cancelStatus = CancelStatus.NOT_ENABLED;

    /**
     * Same mapping as parseReturnStatus but producing a CancelStatus; a non-numeric value is
     * logged both to the Android log and through AppUtils before falling back to NOT_ENABLED.
     */
    public static CancelStatus parseCancelStatus(String index) {
        if (StringUtils.isEmpty(index))
            return CancelStatus.NOT_ENABLED;

        try {
            switch (Integer.parseInt(index)) {
                case 0:
                    return CancelStatus.NOT_ENABLED;
                case 1:
                    return CancelStatus.ENABLED;
                case 2:
                    return CancelStatus.ENABLED_BUT_NOT_INITIATEABLE;
                default:
                    return CancelStatus.NOT_ENABLED;
            }
        } catch (NumberFormatException e) {
            Log.e("JB", "Error while parsing for return enable flag", e);
            AppUtils.log("API Issue : value for return_enable_flag is returned as : " + index, false);
            return CancelStatus.NOT_ENABLED;
        }
    }


    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    private String cancelReason;
    private String deliveryStatus;
    
    public CancelStatus getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(CancelStatus cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public ReturnStatus getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(ReturnStatus returnStatus) {
        this.returnStatus = returnStatus;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public OrderDetailWithPackageCancellation() {
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }

        public OrderDetailWithPackageCancellation fromParcel(Parcel source) {
            return new OrderDetailWithPackageCancellation(source);
        }

        public OrderDetailWithPackageCancellation[] newTypedArray(int size) {
            return new OrderDetailWithPackageCancellation[size];
        }

    };

    /**
     * Reads fields in the sequence writeToParcel used. The marker strings decide whether a nested
     * address or total follows; after "no_address" or "no_total" nothing is read and the field
     * keeps its initial empty object, so a null written out comes back as an empty instance rather
     * than null.
     */
    public OrderDetailWithPackageCancellation(Parcel src) {
        this.orderNumber = src.readString();
        this.orderDate = src.readString();

        String shippingAddressCheck = src.readString();
        if (shippingAddressCheck.equalsIgnoreCase("address")) {
            this.shippingAddress = SingleShippingAddress.CREATOR.createFromParcel(src);
        }

        String orderTotalCheck = src.readString();
        if (orderTotalCheck.equalsIgnoreCase("total")) {
            this.orderTotal = (OrderTotal) OrderTotal.CREATOR.createFromParcel(src);
        }

        this.itemsByPackage = new LinkedHashMap<String, ArrayList<OrderDetailSingleItemWithPackageCancellation>>();
        // The map is rebuilt from a count followed, for each package, by its id and then its typed
        // item list.
        int itemsByPAckageSize = src.readInt();
        for (int i = 0; i < itemsByPAckageSize; i++) {
            String singlePackageId = src.readString();
            ArrayList<OrderDetailSingleItemWithPackageCancellation> currentItemList = new ArrayList<OrderDetailSingleItemWithPackageCancellation>();
            src.readTypedList(currentItemList, OrderDetailSingleItemWithPackageCancellation.CREATOR);
            itemsByPackage.put(singlePackageId, currentItemList);
        }

        // Both enums were written with writeSerializable, so they are read back in that same
        // position and cast to their types.
        this.returnStatus = (ReturnStatus) src.readSerializable();
        this.cancelStatus = (CancelStatus) src.readSerializable();
        this.cancelReason = src.readString();
        this.deliveryStatus = src.readString();
    }



    /**
     * Two details are equal when their order numbers match, whatever their items or statuses
     * differ in; orderNumber must be non-null here and in hashCode, since both call methods on it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderDetailWithPackageCancellation that = (OrderDetailWithPackageCancellation) o;

        if (!orderNumber.equals(that.orderNumber)) return false;

        return true;
    }

    /**
     * Consistent with equals: equal order numbers give equal hashes.
     */
    @Override
    public int hashCode() {
        return orderNumber.hashCode();
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public SingleShippingAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(SingleShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(OrderTotal orderTotal) {
        this.orderTotal = orderTotal;
    }

    /**
     * Returns the live map, so changes made through it are included when this object is parcelled.
     */
    public LinkedHashMap<String, ArrayList<OrderDetailSingleItemWithPackageCancellation>> getItemsByPackage() {
        return itemsByPackage;
    }

    public void setItemsByPackage(LinkedHashMap<String, ArrayList<OrderDetailSingleItemWithPackageCancellation>> itemsByPackage) {
        this.itemsByPackage = itemsByPackage;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The reader has no field names, only positions, so any change here must be mirrored in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNumber);
        dest.writeString(orderDate);

        if (shippingAddress != null) {
            dest.writeString("address");
            shippingAddress.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_address");
        }

        if (orderTotal != null) {
            dest.writeString("total");
            orderTotal.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_total");
        }

        // The entry count goes first so the reader knows how many id-and-list pairs follow.
        dest.writeInt(this.itemsByPackage.size());
        for (Map.Entry<String, ArrayList<OrderDetailSingleItemWithPackageCancellation>> currentEntry : this.itemsByPackage.entrySet()) {
            dest.writeString(currentEntry.getKey());
            dest.writeTypedList(currentEntry.getValue());
        }

        dest.writeSerializable(returnStatus);
        dest.writeSerializable(cancelStatus);
        dest.writeString(cancelReason);
        dest.writeString(deliveryStatus);
    }


}
