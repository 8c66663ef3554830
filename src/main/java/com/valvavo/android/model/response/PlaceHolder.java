/*
 * Carries a title and subtitle and moves them through a Parcel, writing and reading the two
 * strings in the same order.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceHolder implements Parcelable {
    private String title;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public PlaceHolder() {
    }

    public static final Creator CREATOR = new Creator() {

        public PlaceHolder createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        public PlaceHolder fromParcel(Parcel in) {
            return new PlaceHolder(in);
        }

        public PlaceHolder[] newArray(int size) {
            return newTypedArray(size);
        }

        public PlaceHolder[] newTypedArray(int size) {
            return new PlaceHolder[size];
        }
    };

    /**
     * Reads title before subtitle, matching writeToParcel.
     */
    public PlaceHolder(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nulls are written as empty strings, so a PlaceHolder rebuilt from a Parcel has a non-null
     * title and subtitle, possibly empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title == null ? "" : this.title);
        dest.writeString(this.subtitle == null ? "" : this.subtitle);
    }
}
