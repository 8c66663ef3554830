/*
 * A Parcelable with no fields: writeToParcel writes nothing and the parcel constructor reads
 * nothing, so every unparcelled instance is a fresh empty object.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryInfo implements Parcelable {

    public DeliveryInfo() {
    }

    /**
     * Anything written in writeToParcel would have to be read here in the same order.
     */
    protected DeliveryInfo(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<DeliveryInfo> CREATOR = new Creator<DeliveryInfo>() {
        @Override
        public DeliveryInfo createFromParcel(Parcel in) {
            return new DeliveryInfo(in);
        }

        @Override
        public DeliveryInfo[] newArray(int size) {
            return new DeliveryInfo[size];
        }
    };
}
