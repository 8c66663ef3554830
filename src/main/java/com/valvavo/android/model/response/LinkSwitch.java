/*
 * Holds a type string and an optional list of PlaceHolder entries, and writes them to a Parcel
 * with a marker string that tells the reader whether the list follows.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LinkSwitch implements Parcelable {

    private String type;

    private ArrayList<PlaceHolder> placeHolders;

    public ArrayList<PlaceHolder> getPlaceHolders() {
        return placeHolders;
    }

    public void setPlaceHolders(ArrayList<PlaceHolder> placeHolders) {
        this.placeHolders = placeHolders;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LinkSwitch() {

    }

    /**
     * Reads the type, then the marker; only "link_switch", compared ignoring case, causes the
     * typed list to be read, otherwise placeHolders stays null.
     */
    public LinkSwitch(Parcel in) {
        this.type = in.readString();
        String value = in.readString();
        if (value.equalsIgnoreCase("link_switch")) {
            this.placeHolders = new ArrayList<>();
            in.readTypedList(this.placeHolders, com.valvavo.android.model.response.PlaceHolder.CREATOR);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // A null list writes only the other marker and comes back null; an empty list is written
        // with its marker and comes back as an empty list.
        if (placeHolders != null) {
            dest.writeString("link_switch");
            dest.writeTypedList(placeHolders);
        } else {
            dest.writeString("no_link_switch");
        }
    }

    public static final Creator<LinkSwitch> CREATOR = new Creator() {

        @Override
        public LinkSwitch[] newArray(int size) {
            return new LinkSwitch[size];
        }

        @Override
        public LinkSwitch createFromParcel(Parcel source) {
            return new LinkSwitch(source);
        }
    };
}
