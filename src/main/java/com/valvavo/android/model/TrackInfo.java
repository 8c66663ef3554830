/*
 * Declares a Parcelable with no state. writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so the two stay in step, and CREATOR yields a fresh empty instance or an array of
 * nulls.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackInfo implements Parcelable {

    public TrackInfo() {
    }

    protected TrackInfo(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<TrackInfo> CREATOR = new Creator<TrackInfo>() {
        @Override
        public TrackInfo createFromParcel(Parcel in) {
            return new TrackInfo(in);
        }

        @Override
        public TrackInfo[] newArray(int size) {
            return new TrackInfo[size];
        }
    };
}
