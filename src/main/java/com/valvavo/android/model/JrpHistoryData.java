/*
 * Groups a headline, caption and footnote with a list of history entries, and parcels them as
 * three strings followed by a typed list. JrpHistoryResponse writes and reads this class inline
 * within its own parcel, so the order here also governs that larger layout.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class JrpHistoryData implements Parcelable {

    private String headline;
    private String caption;
    private String footnote;
    private ArrayList<JrpHistory> entries;

    public ArrayList<JrpHistory> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<JrpHistory> entries) {
        this.entries = entries;
    }

    public String getFootnote() {
        return footnote;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headline);
        dest.writeString(caption);
        dest.writeString(footnote);
        // Entries are written as a typed list; the Parcel constructor reads them back with
        // JrpHistory.CREATOR.
        dest.writeTypedList(entries);
    }

    /**
     * Raw Creator type, so createFromParcel's result reaches callers through the interface as
     * Object; JrpHistoryResponse casts it.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public JrpHistoryData createFromParcel(Parcel in) {
            return new JrpHistoryData(in);
        }

        @Override
        public JrpHistoryData[] newArray(int size) {
            return new JrpHistoryData[size];
        }

    };

    public JrpHistoryData() {

    }

    public JrpHistoryData(Parcel source) {
        this.headline = source.readString();
        this.caption = source.readString();
        this.footnote = source.readString();
        // readTypedList fills an existing list, so a fresh empty list is created first and a
        // restored instance has a non-null entries list.
        this.entries = new ArrayList<>();
        source.readTypedList(entries, JrpHistory.CREATOR);
    }
}
