/*
 * Groups a shipment's items, an OrderTotals value and an optional bundle, and passes them through
 * a Parcel. The Parcel constructor reads items, address and bundle in the same order writeToParcel
 * writes them, so both must change together.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShipmentGroup implements Parcelable {

    private OrderTotals address;
    private ArrayList<ProductDetail> items;

    public ArrayList<ProductDetail> getItems() {
        return items;
    }

    public void setItems(ArrayList<ProductDetail> items) {
        this.items = items;
    }

    public OrderTotals getAddress() {
        return address;
    }

    public void setAddress(OrderTotals address) {
        this.address = address;
    }
    /**
     * Declared after the address accessors, but it is the third and last slot in the parcel.
     */
    private ProductItem bundle;

    public ProductItem getBundle() {
        return bundle;
    }

    public void setBundle(ProductItem bundle) {
        this.bundle = bundle;
    }


    public static final Creator<ShipmentGroup> CREATOR = new Creator() {
        public ShipmentGroup[] newArray(int size) {
            return (new ShipmentGroup[size]);
        }

        public ShipmentGroup createFromParcel(Parcel in) {
            return new ShipmentGroup(in);
        }

    };

    public ShipmentGroup(Parcel in) {
        // Items are rebuilt with ProductDetail's CREATOR, and a null list, written as length -1,
        // comes back null. address and bundle use writeParcelable, so null values also round-trip
        // as null.
        this.items= in.createTypedArrayList(ProductDetail.CREATOR);
        this.address = in.readParcelable(OrderTotals.class.getClassLoader());
        this.bundle = in.readParcelable(ProductItem.class.getClassLoader());
    }

    public ShipmentGroup() {

    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeTypedList(items);
        dest.writeParcelable(address, i);
        dest.writeParcelable(bundle, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
