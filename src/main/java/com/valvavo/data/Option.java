/*
 * Parcelable triple of value, label and category strings, kept in Product2's option list and
 * carried through a Parcel with it.
 */
package com.valvavo.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Option implements Parcelable{
    private String value;
    private String label;
    private String category;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Option() {

    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: value, label, category.
     * Changing one order without the other shifts every field.
     */
    protected Option(Parcel in) {
        value = in.readString();
        label = in.readString();
        category = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(label);
        dest.writeString(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild an Option from a Parcel, including when
     * Product2 reads its option list with Option's class loader.
     */
    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
