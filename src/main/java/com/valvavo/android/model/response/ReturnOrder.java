/*
 * Models an order opened for return and passes it between components as a Parcelable. It holds the
 * order id, number, status and a list of ReturnOrderSingleItem entries. The list starts empty on a
 * fresh instance. writeToParcel writes the three strings and then the typed item list. The Parcel
 * constructor reads the strings in that order and fills a new list using
 * ReturnOrderSingleItem.CREATOR.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ReturnOrder implements Parcelable {

    private String orderId;
    private String orderNumber;
    private String status;
    private ArrayList<ReturnOrderSingleItem> items = new ArrayList<ReturnOrderSingleItem>();

    public ReturnOrder() {
    }

    public ReturnOrder(Parcel in) {
        orderId = in.readString();
        orderNumber = in.readString();
        status = in.readString();
        // readTypedList fills an existing list, so one is created first. A null list written by
        // writeTypedList comes back here as an empty list.
        items = new ArrayList<>();
        in.readTypedList(items, ReturnOrderSingleItem.CREATOR);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<ReturnOrderSingleItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ReturnOrderSingleItem> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(orderNumber);
        dest.writeString(status);
        // Each item is flattened through its own writeToParcel, matching the readTypedList call in
        // the constructor.
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<ReturnOrder> CREATOR = new Parcelable.Creator<ReturnOrder>() {

        @Override public ReturnOrder createFromParcel(Parcel source) {
            return new ReturnOrder(source);
        }

        @Override public ReturnOrder[] newArray(int size) {
            return new ReturnOrder[size];
        }
    };
}
