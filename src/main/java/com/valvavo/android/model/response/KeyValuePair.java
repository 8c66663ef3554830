/*
 * Parcelable string pair that can be set but not read through any getter here. It crosses Android
 * parcels by writing key then value.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyValuePair implements Parcelable {
    private String key;
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public KeyValuePair() {
    }

    /**
     * Reads key before value, matching writeToParcel; null strings survive the round trip as null.
     */
    protected KeyValuePair(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<KeyValuePair> CREATOR = new Creator<KeyValuePair>() {
        @Override
        public KeyValuePair createFromParcel(Parcel in) {
            return new KeyValuePair(in);
        }

        @Override
        public KeyValuePair[] newArray(int size) {
            return new KeyValuePair[size];
        }
    };
}
