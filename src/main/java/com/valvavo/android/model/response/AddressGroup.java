/*
 * Groups a list of AddressEntry objects under a title, a subtitle and a footer, along with an
 * items string. The whole group, entries included, passes through a Parcel. footer and items have
 * getters only and are assigned only by the Parcel constructor.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
public class AddressGroup implements Parcelable {
    private String items;
    private String footer;
    private String title;
    private String subtitle;
    private ArrayList<AddressEntry> addresses;

    /**
     * Stores the caller's list itself, not a copy, so later changes to it show up in this group
     * and in what writeToParcel writes.
     */
    public void setAddresses(ArrayList<AddressEntry> addresses) {
        this.addresses = addresses;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ArrayList<AddressEntry> getAddresses() {
        return addresses;
    }

    public String getTitle() {
        return title;
    }

    public String getFooter() {
        return footer;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getItems() {
        return items;
    }

    public AddressGroup() {
    }

    protected AddressGroup(Parcel in) {
        items = in.readString();
        footer = in.readString();
        title = in.readString();
        subtitle = in.readString();
        // Pairs with writeTypedList below: each entry is rebuilt through AddressEntry.CREATOR, and
        // a null list written there comes back as null rather than as an empty list.
        addresses = in.createTypedArrayList(AddressEntry.CREATOR);
    }

    public static final Creator<AddressGroup> CREATOR = new Creator<AddressGroup>() {
        @Override
        public AddressGroup createFromParcel(Parcel source) {
            return new AddressGroup(source);
        }

        @Override
        public AddressGroup[] newArray(int size) {
            return new AddressGroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(items);
        dest.writeString(footer);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeTypedList(addresses);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
