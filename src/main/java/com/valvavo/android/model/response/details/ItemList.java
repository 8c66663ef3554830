/*
 * Parcelable list of Option items with a count, title and label. The Parcel constructor reads
 * count, title, items and label in the same order that writeToParcel writes them.
 */
package com.valvavo.android.model.response.details;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemList implements Parcelable {
    private int count;
    private String title;
    private ArrayList<Option> items;
    private String label;

    /**
     * Leaves items null.
     */
    public ItemList(){}

    protected ItemList(Parcel in) {
        count = in.readInt();
        title = in.readString();
        // readTypedList fills an existing list, so a fresh one is created first; items is
        // therefore never null after unparceling.
        items = new ArrayList<Option>();
        in.readTypedList(items, Option.CREATOR);
        label = in.readString();
    }

    public static final Creator<ItemList> CREATOR = new Creator<ItemList>() {
        @Override
        public ItemList createFromParcel(Parcel in) {
            return new ItemList(in);
        }

        @Override
        public ItemList[] newArray(int size) {
            return new ItemList[size];
        }
    };

    public ArrayList<Option> getItems() {
        return items;
    }

    public void setItems(ArrayList<Option> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(title);
        dest.writeTypedList(items);
        dest.writeString(label);
    }
}
