/*
 * A text plus a boolean flag that can be passed through a Parcel, with the flag written as the
 * string "true" or "false".
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class TextFlag implements Parcelable {
    private String text;
    private boolean flag;

    public TextFlag(Parcel in) {
        this.text = in.readString();
        // The text slot is read first, matching the write order; the flag compares its string
        // without regard to case, so "TRUE" also gives true and any other text gives false.
        this.flag = in.readString().equalsIgnoreCase("true") ? true : false;
    }

    public TextFlag() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(flag ? "true" : "false");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        public TextFlag[] newArray(int size) {
            return (new TextFlag[size]);
        }

        public TextFlag createFromParcel(Parcel in) {
            return new TextFlag (in);
        }

    };
}
