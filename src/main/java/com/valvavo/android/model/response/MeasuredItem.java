/*
 * Name, unit and float weight, set and read through plain accessors and parcelled in the order
 * unit, name, weight.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable, as the linked gift card goes back in a result intent and into the card dialog. */
public class MeasuredItem implements Parcelable {
    private String unit;
    private String name;
    private float weight;

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getWeight() {
        return weight;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public MeasuredItem() {
    }

    /**
     * Reads unit, name, weight in the order writeToParcel writes them; since both strings share a
     * type, swapping the two reads would silently exchange name and unit.
     */
    protected MeasuredItem(Parcel in) {
        unit = in.readString();
        name = in.readString();
        weight = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unit);
        dest.writeString(name);
        // writeFloat stores the float unchanged, so a weight of 1.5 reads back as 1.5 with no
        // conversion.
        dest.writeFloat(weight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeasuredItem> CREATOR = new Creator<MeasuredItem>() {
        @Override
        public MeasuredItem createFromParcel(Parcel in) {
            return new MeasuredItem(in);
        }

        @Override
        public MeasuredItem[] newArray(int size) {
            return new MeasuredItem[size];
        }
    };
}
