/*
 * Describes one bank choice by id, name and selected state, and carries it between Android
 * components as a Parcelable that CREATOR rebuilds through the parcel constructor.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BankOption implements Parcelable {
    private boolean selected;
    private String name;
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public BankOption() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: selected, then name, then id.
     * Reordering only one side shifts every later field.
     */
    protected BankOption(Parcel in) {
        // Any nonzero byte reads as selected, which matches the 1 or 0 written below.
        selected = in.readByte() != 0;
        name = in.readString();
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(name);
        dest.writeString(id);
    }

    public static final Creator<BankOption> CREATOR = new Creator<BankOption>() {
        @Override
        public BankOption createFromParcel(Parcel in) {
            return new BankOption(in);
        }

        @Override
        public BankOption[] newArray(int size) {
            return new BankOption[size];
        }
    };
}
