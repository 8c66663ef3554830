/*
 * Holds a named list of tag strings and carries it between Android components as a Parcel. It
 * writes the name before the list and reads them back in that same order.
 */
package com.valvavo.android.model.response.details;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
public class Tags implements Parcelable {
    private String name;
    private ArrayList<String> tags;

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public Tags() {
    }

    protected Tags(Parcel in) {
        name = in.readString();
        // Builds a new list from the parcel; a null list written by writeStringList comes back as
        // null, not empty.
        tags = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringList(tags);
    }

    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel in) {
            return new Tags(in);
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getName() {
        return name;
    }
}
