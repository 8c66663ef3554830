/*
 * Wraps a list of shipping addresses and a list of stored cards so both can travel together
 * through an Android Parcel. Each list is written with writeList and read back with readArrayList.
 * The element class's class loader is used to rebuild the entries.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShippingAddresses implements Parcelable {

    /**
     * Starts as an empty list, so a default-constructed instance returns a non-null list until
     * setShippingAddresses replaces it.
     */
    private ArrayList<SingleShippingAddress> shippingAddresses = new ArrayList<SingleShippingAddress>();

    /**
     * Has no accessors here; it is only carried through the parcel alongside the addresses.
     */
    private ArrayList<StoredCardDetails> storedCards = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    public ShippingAddresses() {

    }

    public ShippingAddresses(Parcel in) {
        // Replaces the initial empty lists with newly read ones. The addresses must be read before
        // the cards because writeToParcel writes them in that order.
        shippingAddresses = in.readArrayList(SingleShippingAddress.class.getClassLoader());
        storedCards = in.readArrayList(StoredCardDetails.class.getClassLoader());
    }

    public ArrayList<SingleShippingAddress> getShippingAddresses() {
        return shippingAddresses;
    }

    public void setShippingAddresses(ArrayList<SingleShippingAddress> shippingAddresses) {
        this.shippingAddresses = shippingAddresses;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(shippingAddresses);
        dest.writeList(storedCards);
    }

    public static final Creator CREATOR = new Creator() {
        public ShippingAddresses createFromParcel(Parcel in) {
            return new ShippingAddresses(in);
        }

        public ShippingAddresses[] newArray(int size) {
            return new ShippingAddresses[size];
        }
    };
}
