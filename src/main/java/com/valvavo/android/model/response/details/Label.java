/*
 * Wraps one text string in a Parcelable so it can go into a Parcel. The Parcel constructor and
 * writeToParcel each move just that string, and a null text comes back as null.
 */
package com.valvavo.android.model.response.details;

import android.os.Parcel;
import android.os.Parcelable;

public class Label implements Parcelable {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Label() {
    }

    protected Label(Parcel in) {
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds each Label through the Parcel constructor.
     */
    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };
}
