/*
 * Describes a return request for an order: identifiers, message texts, a return address, price
 * totals and order items grouped under string keys, plus enable flags parsed from API strings.
 * Parceling writes the scalar strings, the valid byte and the grouped items, then the address and
 * totals behind markers, and the Parcel constructor reads them in the same order. Flags, item
 * status, attributes, collectable amounts and payment info are not parceled and take their
 * defaults on the receiving side. Equality and hashing use uniqueKey alone.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReturnDetails implements Parcelable {
    private String paymentInfo;
    /**
     * Stored by setCollectableAmounts but not parceled.
     */
    private HashMap<String,String> collectableAmounts;
    /**
     * uniqueKey must stay non-null, because equals and hashCode call methods on it.
     */
    private String code = "";
    private String uniqueKey = "";
    private String message = "";
    /**
     * returnAddress and totals start as empty objects, so writeToParcel writes the positive
     * markers unless a setter stored null.
     */
    private ProductItem returnAddress = new ProductItem();
    private String trackingNumber;
    private String returnReason;
    private String returnMessage;
    private String currency;
    private OrderTotals totals = new OrderTotals();
    /**
     * LinkedHashMap keeps groups in insertion order, and the parcel loop preserves that order.
     */
    private LinkedHashMap<String, ArrayList<OrderItem>> itemsByGroup = new LinkedHashMap<>();
    /**
     * These three status fields are not parceled, so a rebuilt copy has them back at NOT_ENABLED.
     */
    private ReturnEnableFlag returnEnable = ReturnEnableFlag.NOT_ENABLED;
    private ReturnEnableState returnEnableState = ReturnEnableState.NOT_ENABLED;
    private OrderItem.CancelStatus itemStatus = OrderItem.CancelStatus.NOT_ENABLED;
    private boolean valid;
    private HashMap<String, String> attributes;
    private HashMap<String, String[]> attributeArrays;
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                @Override
                public ReturnDetails createFromParcel(Parcel parcel) {
                    return parseFromParcel(parcel);
                }

                @Override
                public ReturnDetails[] newArray(int length) {
                    return createArray(length);
                }

                public ReturnDetails parseFromParcel(Parcel parcel) {
                    return new ReturnDetails(parcel);
                }

                public ReturnDetails[] createArray(int size) {
                    return new ReturnDetails[size];
                }
            };

    /**
     * Field initializers run before this body, so returnAddress and totals already hold empty
     * objects when the markers are checked.
     */
    protected ReturnDetails(Parcel src) {
        code = src.readString();
        uniqueKey = src.readString();
        message = src.readString();
        trackingNumber = src.readString();
        returnReason = src.readString();
        returnMessage = src.readString();
        currency = src.readString();
        // valid travels as one byte; any non-zero byte reads as true.
        valid = src.readByte() != 0;
        itemsByGroup = new LinkedHashMap<>();
        // Group count first, then each group's key and typed item list, mirroring writeToParcel's
        // loop. For example, group "A" with 3 items and "B" with 1 arrive as 2, "A", list of 3,
        // "B", list of 1.
        int size = src.readInt();
        for (int i = 0; i < size; i++) {
            String key = src.readString();
            ArrayList<OrderItem> items = new ArrayList<>();
            src.readTypedList(items, OrderItem.CREATOR);
            itemsByGroup.put(key, items);
        }
        String temp;
        temp = src.readString();
        // A "no_address" marker leaves the initializer's empty ProductItem in place, so a null
        // address on the writing side becomes an empty one here; totals behave the same way.
        if (temp.equalsIgnoreCase("address")) {
            returnAddress = ProductItem.CREATOR.createFromParcel(src);
        }
        temp = src.readString();
        if (temp.equalsIgnoreCase("total")) {
            totals = (OrderTotals) OrderTotals.CREATOR.createFromParcel(src);
        }
    }

    public ReturnDetails() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These strings are written as is and may be null; readString returns null for them.
        dest.writeString(code);
        dest.writeString(uniqueKey);
        dest.writeString(message);
        dest.writeString(trackingNumber);
        dest.writeString(returnReason);
        dest.writeString(returnMessage);
        dest.writeString(currency);
        dest.writeByte((byte) (valid ? 1 : 0));
        // Size is written before the entries so the reader knows how many key and list pairs
        // follow.
        dest.writeInt(itemsByGroup.size());
        for (Map.Entry<String, ArrayList<OrderItem>> entry : itemsByGroup.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeTypedList(entry.getValue());
        }
        if (returnAddress != null) {
            dest.writeString("address");
            returnAddress.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_address");
        }
        if (totals != null) {
            dest.writeString("total");
            totals.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_total");
        }
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public HashMap<String, String[]> getAttributeArrays() {
        return attributeArrays;
    }

    public void setAttributeArrays(HashMap<String, String[]> attributeArrays) {
        this.attributeArrays = attributeArrays;
    }

    /**
     * Maps "0" to NOT_ENABLED, "1" to ENABLED and "2" to ENABLED_BUT_NOT_INITIATEABLE. Blank
     * input, other integers such as "5", and non-numeric text such as "yes" all give NOT_ENABLED,
     * the last after reporting the bad value through AppHelper.logException.
     */
    public static ReturnEnableFlag parseReturnEnable(String returnEnableFlag) {
        if (StringHelper.isBlank(returnEnableFlag)) {
            return ReturnEnableFlag.NOT_ENABLED;
        }
        try {
            switch (Integer.parseInt(returnEnableFlag)) {
                case 0:
                    return ReturnEnableFlag.NOT_ENABLED;
                case 1:
                    return ReturnEnableFlag.ENABLED;
                case 2:
                    return ReturnEnableFlag.ENABLED_BUT_NOT_INITIATEABLE;
                default:
                    return ReturnEnableFlag.NOT_ENABLED;
            }
        } catch (NumberFormatException ex) {
            AppHelper.logException("API Issue : value for return_enable_flag is returned as : " + returnEnableFlag, false);
            return ReturnEnableFlag.NOT_ENABLED;
        }
    }


    /**
     * Same mapping as parseReturnEnable but into ReturnEnableState; on non-numeric input it also
     * writes an error to the Android log before reporting.
     */
    public static ReturnEnableState parseReturnEnableState(String returnEnableFlag) {
        if (StringHelper.isBlank(returnEnableFlag)) {
            return ReturnEnableState.NOT_ENABLED;
        }
        try {
            switch (Integer.parseInt(returnEnableFlag)) {
                case 0:
                    return ReturnEnableState.NOT_ENABLED;
                case 1:
                    return ReturnEnableState.ENABLED;
                case 2:
                    return ReturnEnableState.ENABLED_BUT_NOT_INITIATEABLE;
                default:
                    return ReturnEnableState.NOT_ENABLED;
            }
        } catch (NumberFormatException ex) {
            Log.e("JB", "Error while parsing for return enable flag", ex);
            AppHelper.logException("API Issue : value for return_enable_flag is returned as : " + returnEnableFlag, false);
            return ReturnEnableState.NOT_ENABLED;
        }
    }


    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }

    public ReturnEnableState getReturnEnableState() {
        return returnEnableState;
    }

    public void setReturnEnableState(ReturnEnableState returnEnableState) {
        this.returnEnableState = returnEnableState;
    }

    public ReturnEnableFlag getReturnEnable() {
        return returnEnable;
    }

    public void setReturnEnable(ReturnEnableFlag returnEnable) {
        this.returnEnable = returnEnable;
    }

    public OrderItem.CancelStatus getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(OrderItem.CancelStatus itemStatus) {
        this.itemStatus = itemStatus;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    @Override
    public boolean equals(Object o) {
        // Only uniqueKey is compared, so two details with the same key but different items or
        // totals are equal. getClass is matched exactly, so a subclass instance never equals a
        // plain ReturnDetails.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReturnDetails that = (ReturnDetails) o;
        if (!uniqueKey.equals(that.uniqueKey)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, keeping the two consistent for HashMap and HashSet
        // use.
        return uniqueKey.hashCode();
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ProductItem getReturnAddress() {
        return returnAddress;
    }

    public void setReturnAddress(ProductItem returnAddress) {
        this.returnAddress = returnAddress;
    }

    public OrderTotals getTotals() {
        return totals;
    }

    public void setTotals(OrderTotals totals) {
        this.totals = totals;
    }

    public LinkedHashMap<String, ArrayList<OrderItem>> getItemsByGroup() {
        return itemsByGroup;
    }

    public void setItemsByGroup(LinkedHashMap<String, ArrayList<OrderItem>> itemsByGroup) {
        this.itemsByGroup = itemsByGroup;
    }

    /**
     * ReturnEnableFlag and ReturnEnableState hold the same three constants but are separate types,
     * each filled by its own parse method.
     */
    public enum ReturnEnableFlag {
        NOT_ENABLED,
        ENABLED,
        ENABLED_BUT_NOT_INITIATEABLE
    }

    public enum ReturnEnableState {
        NOT_ENABLED,
        ENABLED,
        ENABLED_BUT_NOT_INITIATEABLE
    }

    public void setCollectableAmounts(HashMap<String,String> collectableAmounts) {
        this.collectableAmounts = collectableAmounts;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }
}
