/*
 * Holds a summary of one order, its items and an optional shipping address, and moves it across
 * Android Parcels. writeToParcel and the Parcel constructor walk the same sequence: eight scalars,
 * a typed OrderItem list, then a marker string saying whether an Address follows. The address is
 * written inline through its own writeToParcel and read back with Address.CREATOR, so both sides
 * must agree on the marker.
 */
package com.valvavo.android.model.response.account;

import com.valvavo.android.model.response.OrderItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LatestOrder implements Parcelable {

    private String orderNumber;
    private String status;
    private String createdAt;
    private String currency;
    private int quantity;
    private int itemCount;
    private String paymentMethod;
    private String shippingMethod;
    private ArrayList<OrderItem> items = new ArrayList<OrderItem>();
    private Address shippingAddress;

    public LatestOrder() {

    }

    public LatestOrder(Parcel in) {
        orderNumber = in.readString();
        status = in.readString();
        createdAt = in.readString();
        currency = in.readString();
        quantity = in.readInt();
        itemCount = in.readInt();
        paymentMethod = in.readString();
        shippingMethod = in.readString();
        items = new ArrayList<OrderItem>();
        // Reads the list with OrderItem.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        in.readTypedList(items, OrderItem.CREATOR);
        // The marker "address" (matched ignoring case) means the Address fields follow.
        // "no_address" leaves shippingAddress null, and nothing more is read.
        if (in.readString().equalsIgnoreCase("address")) {
            shippingAddress = (Address) Address.CREATOR.createFromParcel(in);
        }
    }

    public ArrayList<OrderItem> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {

        public LatestOrder read(Parcel source) {
            return new LatestOrder(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new LatestOrder[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return read(source);
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(orderNumber != null ? orderNumber : "");
        out.writeString(status != null ? status : "");
        out.writeString(createdAt != null ? createdAt : "");
        out.writeString(currency != null ? currency : "");
        out.writeInt(quantity);
        out.writeInt(itemCount);
        // paymentMethod is the only string written unchanged, so a null comes back null, while the
        // other strings come back as "".
        out.writeString(paymentMethod);
        out.writeString(shippingMethod != null ? shippingMethod : "");
        out.writeTypedList(items);
        Address disposableAddress = shippingAddress;
        if (disposableAddress != null) {
            out.writeString("address");
            disposableAddress.writeToParcel(out, flags);
        } else {
            out.writeString("no_address");
        }
    }
}
