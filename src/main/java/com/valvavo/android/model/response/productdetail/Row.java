/*
 * Row is a Parcelable without fields: writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so each parcel round trip yields a new, empty Row.
 */
package com.valvavo.android.model.response.productdetail;

import android.os.Parcel;
import android.os.Parcelable;

public class Row implements Parcelable {

    public Row() {
    }

    protected Row(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<Row> CREATOR = new Creator<Row>() {
        @Override
        public Row createFromParcel(Parcel in) {
            return new Row(in);
        }

        @Override
        public Row[] newArray(int size) {
            return new Row[size];
        }
    };
}
