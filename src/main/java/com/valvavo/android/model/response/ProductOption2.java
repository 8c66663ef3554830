/*
 * A Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing. An instance therefore round-trips through a Parcel as an empty object, and any two
 * instances hold the same state.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductOption2 implements Parcelable {

    public ProductOption2() {
    }

    protected ProductOption2(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<ProductOption2> CREATOR = new Creator<ProductOption2>() {
        @Override
        public ProductOption2 createFromParcel(Parcel in) {
            return new ProductOption2(in);
        }

        @Override
        public ProductOption2[] newArray(int size) {
            return new ProductOption2[size];
        }
    };
}
