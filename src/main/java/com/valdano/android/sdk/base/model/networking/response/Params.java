/*
 * Key-value pair read from a response's "params" array, which can also be passed between Android
 * components as a Parcelable.
 */
package com.valdano.android.sdk.base.model.networking.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Params implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor; Android finds this field by its
     * name CREATOR when unparcelling.
     */
    public static final Creator<Params> CREATOR = new Creator<Params>() {
        @Override
        public Params createFromParcel(Parcel in) {
            return new Params(in);
        }

        @Override
        public Params[] newArray(int size) {
            return new Params[size];
        }
    };
    @SerializedName("value")
    private String value;
    @SerializedName("key")
    private String key;

    public Params() {
    }

    protected Params(Parcel in) {
        // Reads value before key, the same order writeToParcel writes them; changing one order
        // without the other swaps the two strings.
        value = in.readString();
        key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(key);
    }
}
