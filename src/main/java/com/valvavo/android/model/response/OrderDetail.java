/*
 * Describes one order: id, status, shipping address, total, line items, invoice details and three
 * three-valued flags for return and cancel handling. Parcel writing and the Parcel constructor
 * share a layout of id, status, marker-guarded address, marker-guarded total and the typed item
 * list; the flags and invoice fields are not part of it and take their defaults in a rebuilt copy.
 * Three static parsers turn numeric strings into the flag enums, falling back to NOT_ENABLED for
 * empty, unknown or non-numeric input and reporting non-numeric input. Equality and hashing rest
 * on the order id alone.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.utils.StringUtils;

import java.util.ArrayList;

public class OrderDetail implements Parcelable {

    /**
     * Defaults to empty so equals and hashCode can run on a freshly constructed instance.
     */
    private String orderId = "";

    private String orderStatus = "";

    /**
     * The address and total start as fresh objects, and the Parcel constructor keeps these
     * defaults when the matching marker says nothing was written.
     */
    private SingleShippingAddress shippingAddress = new SingleShippingAddress();

    private OrderTotal total = new OrderTotal();

    private ArrayList<OrderDetailSingleItem> items = new ArrayList<OrderDetailSingleItem>();

    private ReturnEnableFlag returnEnableFlag = ReturnEnableFlag.NOT_ENABLED;

    private ReturnEnableStatus returnEnableStatus = ReturnEnableStatus.NOT_ENABLED;

    private CancelEnableFlag cancelEnableFlag = CancelEnableFlag.NOT_ENABLED;

    private String invoiceNumber;

    private String invoiceUrl;


    public OrderDetail() {

    }

    /**
     * Reads in writeToParcel's order; the address and total each sit behind a marker string
     * compared ignoring case, and the item list is recreated so readTypedList fills a new list.
     */
    public OrderDetail(Parcel in) {
        this.orderId = in.readString();
        this.orderStatus = in.readString();
        String address = in.readString();
        if (address.equalsIgnoreCase("address")) {
            this.shippingAddress = SingleShippingAddress.CREATOR.createFromParcel(in);
        }
        String total = in.readString();
        if (total.equalsIgnoreCase("total")) {
            this.total = (OrderTotal) OrderTotal.CREATOR.createFromParcel(in);
        }
        this.items = new ArrayList<>();
        in.readTypedList(this.items, OrderDetailSingleItem.CREATOR);
    }

    /**
     * The three enums share the same constants; the parse methods below map codes 0, 1 and 2 to
     * them by explicit cases, not by ordinal, so reordering the constants does not change parsing.
     */
    public enum ReturnEnableFlag {
        NOT_ENABLED,
        ENABLED,
        ENABLED_BUT_NOT_INITIATEABLE;
    }

    public enum ReturnEnableStatus {
        NOT_ENABLED,
        ENABLED,
        ENABLED_BUT_NOT_INITIATEABLE;
    }

    public enum CancelEnableFlag {
        NOT_ENABLED,
        ENABLED,
        ENABLED_BUT_NOT_INITIATEABLE;
    }

    public CancelEnableFlag getCancelEnableFlag() {
        return cancelEnableFlag;
    }

    public void setCancelEnableFlag(CancelEnableFlag cancelEnableFlag) {
        this.cancelEnableFlag = cancelEnableFlag;
    }

    public String getInvoiceUrl() {
        return invoiceUrl;
    }

    public void setInvoiceUrl(String invoiceUrl) {
        this.invoiceUrl = invoiceUrl;
    }

    public ReturnEnableStatus getReturnEnableStatus() {
        return returnEnableStatus;
    }

    public void setReturnEnableStatus(ReturnEnableStatus returnEnableStatus) {
        this.returnEnableStatus = returnEnableStatus;
    }

    public ReturnEnableFlag getReturnEnableFlag() {
        return returnEnableFlag;
    }

    public void setReturnEnableFlag(ReturnEnableFlag returnEnableFlag) {
        this.returnEnableFlag = returnEnableFlag;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    /**
     * Two order details are equal when their order ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OrderDetail that = (OrderDetail) o;

        return orderId.equals(that.orderId);

    }

    /**
     * Hashes only the order id, matching equals, so instances with the same id collapse into one
     * entry in a HashSet or as HashMap keys.
     */
    @Override
    public int hashCode() {
        return orderId.hashCode();
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String value) {
        this.orderId = value;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String value) {
        this.orderStatus = value;
    }

    public SingleShippingAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(SingleShippingAddress value) {
        this.shippingAddress = value;
    }

    public OrderTotal getTotal() {
        return total;
    }

    public void setTotal(OrderTotal total) {
        this.total = total;
    }

    public ArrayList<OrderDetailSingleItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<OrderDetailSingleItem> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(orderStatus);
        // A null address writes only "no_address"; the reader then keeps its default new address,
        // so null does not survive the round trip. The total behaves the same way.
        if (shippingAddress != null) {
            dest.writeString("address");
            shippingAddress.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_address");
        }

        if (total != null) {
            dest.writeString("total");
            total.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_total");
        }

        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }

        @Override
        public OrderDetail createFromParcel(Parcel source) {
            return new OrderDetail(source);
        }
    };

    /**
     * Example: "1" gives ENABLED, "2" gives ENABLED_BUT_NOT_INITIATEABLE, and "7" falls to the
     * default case and gives NOT_ENABLED. An empty value returns NOT_ENABLED without any report.
     */
    public static ReturnEnableFlag parseReturnEnableFlag(String value) {
        if (StringUtils.isEmpty(value)) {
            return ReturnEnableFlag.NOT_ENABLED;
        }
        ReturnEnableFlag returnEnableType = ReturnEnableFlag.NOT_ENABLED;
        try {
            switch (Integer.parseInt(value)) {
                case 0:
                    returnEnableType = ReturnEnableFlag.NOT_ENABLED;
                    break;
                case 1:
                    returnEnableType = ReturnEnableFlag.ENABLED;
                    break;
                case 2:
                    returnEnableType = ReturnEnableFlag.ENABLED_BUT_NOT_INITIATEABLE;
                    break;
                default:
                    returnEnableType = ReturnEnableFlag.NOT_ENABLED;
                    break;
            }
        } catch (NumberFormatException e) {
            // Non-numeric input such as "yes", or a number with surrounding spaces, which
            // Integer.parseInt rejects, lands here: it is logged, reported through
            // AppUtils.reportIssue and mapped to NOT_ENABLED.
            Log.e("JB", "Error while parsing for return enable flag", e);
            AppUtils.reportIssue("API Issue : value for return_enable_flag is returned as : " + value, false);
            returnEnableType = ReturnEnableFlag.NOT_ENABLED;
        }
        return returnEnableType;
    }

    /**
     * Same mapping as parseReturnEnableFlag but into ReturnEnableStatus: 0 or any unlisted number
     * gives NOT_ENABLED, 1 gives ENABLED, 2 gives ENABLED_BUT_NOT_INITIATEABLE, and empty input
     * returns NOT_ENABLED unreported.
     */
    public static ReturnEnableStatus parseReturnEnableStatus(String value) {
        if (StringUtils.isEmpty(value)) {
            return ReturnEnableStatus.NOT_ENABLED;
        }
        ReturnEnableStatus returnEnableStatus;
        try {
            switch (Integer.parseInt(value)) {
                case 0:
                    returnEnableStatus = ReturnEnableStatus.NOT_ENABLED;
                    break;
                case 1:
                    returnEnableStatus = ReturnEnableStatus.ENABLED;
                    break;
                case 2:
                    returnEnableStatus = ReturnEnableStatus.ENABLED_BUT_NOT_INITIATEABLE;
                    break;
                default:
                    returnEnableStatus = ReturnEnableStatus.NOT_ENABLED;
                    break;
            }
        } catch (NumberFormatException e) {
            Log.e("JB", "Error while parsing for return enable flag", e);
            AppUtils.reportIssue("API Issue : value for return_enable_flag is returned as : " + value, false);
            returnEnableStatus = ReturnEnableStatus.NOT_ENABLED;
        }
        return returnEnableStatus;
    }

    /**
     * Same scheme for cancellation: "0" and unknown numbers give NOT_ENABLED, "1" gives ENABLED,
     * "2" gives ENABLED_BUT_NOT_INITIATEABLE; non-numeric input is logged and reported under
     * is_cancellable before falling back to NOT_ENABLED.
     */
    public static CancelEnableFlag parseCancelEnableFlag(String value) {
        if (StringUtils.isEmpty(value)) {
            return CancelEnableFlag.NOT_ENABLED;
        }
        CancelEnableFlag is_cancellable;
        try {
            switch (Integer.parseInt(value)) {
                case 0:
                    is_cancellable = CancelEnableFlag.NOT_ENABLED;
                    break;
                case 1:
                    is_cancellable = CancelEnableFlag.ENABLED;
                    break;
                case 2:
                    is_cancellable = CancelEnableFlag.ENABLED_BUT_NOT_INITIATEABLE;
                    break;
                default:
                    is_cancellable = CancelEnableFlag.NOT_ENABLED;
                    break;
            }
        } catch (NumberFormatException e) {
            Log.e("JB", "Error while parsing for cancel enable flag", e);
            AppUtils.reportIssue("API Issue : value for is_cancellable is returned as : " + value, false);

            is_cancellable = CancelEnableFlag.NOT_ENABLED;
        }
        return is_cancellable;
    }
}
