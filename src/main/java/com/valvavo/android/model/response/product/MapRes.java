/*
 * Holds a label, a value and a selected flag, carried between components as a Parcel and
 * duplicable through a copy constructor. Only the getters and those two constructors touch its
 * fields.
 */
package com.valvavo.android.model.response.product;

import android.os.Parcel;
import android.os.Parcelable;

public class MapRes implements Parcelable {
    private String label;
    private String value;
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public MapRes() {
    }

    /**
     * Copies all three fields into a new instance.
     */
    public MapRes(MapRes other) {
        this.label = other.label;
        this.value = other.value;
        this.selected = other.selected;
    }

    /**
     * Reads label, value, then the selected byte, matching the order writeToParcel writes; any
     * non-zero byte reads as selected.
     */
    protected MapRes(Parcel in) {
        label = in.readString();
        value = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<MapRes> CREATOR = new Creator<MapRes>() {
        @Override
        public MapRes createFromParcel(Parcel in) {
            return new MapRes(in);
        }

        @Override
        public MapRes[] newArray(int size) {
            return new MapRes[size];
        }
    };
}
