/*
 * Holds a category's id, name and url key behind getters, and passes it between Android components
 * as a Parcelable. With no setters, nothing in this class assigns the fields except the parcel
 * constructor.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IdentifierCategory implements Parcelable {
    private String urlKey;
    private String name;
    private String id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public IdentifierCategory() {
    }

    /**
     * Reads urlKey, name and id in the order writeToParcel writes them. Reordering one side only
     * would swap the three strings.
     */
    protected IdentifierCategory(Parcel in) {
        urlKey = in.readString();
        name = in.readString();
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(urlKey);
        dest.writeString(name);
        dest.writeString(id);
    }

    public static final Creator<IdentifierCategory> CREATOR = new Creator<IdentifierCategory>() {
        @Override
        public IdentifierCategory createFromParcel(Parcel in) {
            return new IdentifierCategory(in);
        }

        @Override
        public IdentifierCategory[] newArray(int size) {
            return new IdentifierCategory[size];
        }
    };
}
