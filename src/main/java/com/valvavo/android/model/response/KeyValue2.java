/*
 * A key and value pair of strings that can be passed through a Parcel; the class itself offers
 * setters only.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyValue2 implements Parcelable {

    private String key;
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public static final Creator CREATOR = new Creator() {
        public KeyValue2[] newArray(int size) {
            return (new KeyValue2[size]);
        }

        // Builds the object with the no-arg constructor and the setters, reading key then value,
        // the same order writeToParcel writes them.
        public KeyValue2 createFromParcel(Parcel in) {
            KeyValue2 keyValue=new KeyValue2();
            keyValue.setKey(in.readString());
            keyValue.setValue(in.readString());
            return keyValue;
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }



    @Override
    public int describeContents() {
        return 0;
    }
}
