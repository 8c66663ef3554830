/*
 * Extends OrderDetail with the data used to cancel or return an order: ids, date, reasons and
 * reason notes, a cancellable flag, status, pickup and address text, bank details and refund
 * modes. Parceling first delegates to OrderDetail and then appends this class's fields, so they
 * sit after the parent's in the parcel. The Parcel constructor calls super(in) before reading its
 * own fields for the same reason. isCancellable turns the string flag into a boolean.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.response.OrderDetail;
import com.valvavo.android.model.response.Reason;
import com.valvavo.android.model.response.RefundMode;
import com.valvavo.android.model.response.ReturnAddress;
import com.valvavo.android.utils.StringUtils;

import java.util.ArrayList;

public class OrderCancel extends OrderDetail implements Parcelable {
    private String orderNo;
    private String orderValue;
    private String orderId;
    private String orderNumber;
    private String orderDate;
    /**
     * Both constructors create reasons and reasonNotes, so these lists are non-null after
     * construction.
     */
    private ArrayList<Reason> reasons;
    private ArrayList<String> reasonNotes;
    private String cancellableFlag;
    private String orderItemId;
    private String cancelReason;
    private String cancelStatus;
    private String itemId;
    private String returnAddressLine;
    private String pickupDate;
    private String ifscCode;
    private String bankName;
    private String accountNumber;
    private String accountHolder;
    private String refundMethod;
    private ArrayList<RefundMode> refundModes;

    public String getRefundMethod() {
        return refundMethod;
    }

    public void setRefundMethod(String refundMethod) {
        this.refundMethod = refundMethod;
    }

    public ArrayList<RefundMode> getRefundModes() {
        return refundModes;
    }

    public void setRefundModes(ArrayList<RefundMode> refundModes) {
        this.refundModes = refundModes;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getAccountHolder() {
        return accountHolder;
    }

    public void setAccountHolder(String accountHolder) {
        this.accountHolder = accountHolder;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getReturnAddressLine() {
        return returnAddressLine;
    }

    public void setReturnAddressLine(String returnAddressLine) {
        this.returnAddressLine = returnAddressLine;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(String cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public void setCancellableFlag(String cancellableFlag) {
        this.cancellableFlag = cancellableFlag;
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

    public ArrayList<String> getReasonNotes() {
        return reasonNotes;
    }

    /**
     * Reads this class's own orderId field; setOrderId2 is the only shown setter for it.
     */
    public String getOrderId2() {
        return orderId;
    }

    public void setOrderId2(String orderId) {
        this.orderId = orderId;
    }

    public ArrayList<Reason> getReasons() {
        return reasons;
    }

    /**
     * Starts with empty reason lists that callers can add to; all other fields stay null.
     */
    public OrderCancel() {
        reasons = new ArrayList<>();
        reasonNotes = new ArrayList<>();
    }

    /**
     * super(in) must run first because writeToParcel writes the OrderDetail part before this
     * class's fields. The rest is read in writeToParcel's order: three strings, reasons via
     * Reason.CREATOR, the notes list, eleven strings, the refund modes and refundMethod.
     */
    public OrderCancel(Parcel in) {
        super(in);
        orderId = in.readString();
        orderDate = in.readString();
        orderNumber = in.readString();
        reasons = new ArrayList<>();
        in.readTypedList(reasons, Reason.CREATOR);
        reasonNotes = new ArrayList<>();
        in.readStringList(reasonNotes);
        cancellableFlag = in.readString();
        orderItemId = in.readString();
        returnAddressLine = in.readString();
        cancelReason = in.readString();
        cancelStatus = in.readString();
        itemId = in.readString();
        pickupDate = in.readString();
        ifscCode = in.readString();
        bankName = in.readString();
        accountNumber = in.readString();
        accountHolder = in.readString();
        // Refund modes come back as a generic list using ReturnAddress's class loader, the format
        // writeList produces; this read and that write must change together.
        refundModes = in.readArrayList(ReturnAddress.class.getClassLoader());
        refundMethod = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public OrderCancel createFromParcel(Parcel in) {
            // We just need to copy data from the source parcel
            return new OrderCancel(in);
        }

        @Override
        public OrderCancel[] newArray(int size) {
            return new OrderCancel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parent fields go first, where the Parcel constructor's super(in) expects them.
        super.writeToParcel(out, flags);
        out.writeString(orderId);
        out.writeString(orderDate);
        out.writeString(orderNumber);
        out.writeTypedList(reasons);
        out.writeStringList(reasonNotes);
        out.writeString(cancellableFlag);
        out.writeString(orderItemId);
        out.writeString(returnAddressLine);
        out.writeString(cancelReason);
        out.writeString(cancelStatus);
        out.writeString(itemId);
        out.writeString(pickupDate);
        out.writeString(ifscCode);
        out.writeString(bankName);
        out.writeString(accountNumber);
        out.writeString(accountHolder);
        // Unlike the typed lists above, writeList stores type information with each element, which
        // readArrayList in the Parcel constructor relies on.
        out.writeList(refundModes);
        out.writeString(refundMethod);
    }

    /**
     * Returns true only for the flag "1"; a flag that StringUtils.isEmpty reports empty, or any
     * other text such as "0" or "true", gives false.
     */
    public boolean isCancellable() {
        if(StringUtils.isEmpty(cancellableFlag))
            return false;
        if(cancellableFlag.equalsIgnoreCase("1"))
            return true;
        else
            return false;
    }

    public String getOrderValue() {
        return orderValue;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
