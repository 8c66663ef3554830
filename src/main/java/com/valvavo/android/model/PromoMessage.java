/*
 * Holds three strings (subtitle, title and metadata) that are set through plainly named setters
 * and read through date-named getters, and moves them between components as a Parcelable. The
 * mapping is metadata to getConfirmedDate, title to getShippedDate and subtitle to
 * getDeliveredDate. So setTitle, for example, decides what getShippedDate returns.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PromoMessage implements Parcelable {
    private String subtitle;
    private String title;
    private String metadata;

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /** Order tracking: the order's creation time (ORDER_CREATION). */
    public String getConfirmedDate() {
        return metadata;
    }

    /** Order tracking: the shipping time, actual or else expected (SHIP_TO_CUSTOMER). */
    public String getShippedDate() {
        return title;
    }

    /** Order tracking: the expected delivery time (DELIVERED_TO_CUSTOMER). */
    public String getDeliveredDate() {
        return subtitle;
    }

    public PromoMessage() {
    }

    /**
     * Reads subtitle, title and metadata in the order writeToParcel writes them. All three are
     * strings, so a mismatched order would not throw; it would only swap the dates the getters
     * return.
     */
    protected PromoMessage(Parcel in) {
        subtitle = in.readString();
        title = in.readString();
        metadata = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subtitle);
        dest.writeString(title);
        dest.writeString(metadata);
    }

    public static final Creator<PromoMessage> CREATOR = new Creator<PromoMessage>() {
        @Override
        public PromoMessage createFromParcel(Parcel in) {
            return new PromoMessage(in);
        }

        @Override
        public PromoMessage[] newArray(int size) {
            return new PromoMessage[size];
        }
    };
}
