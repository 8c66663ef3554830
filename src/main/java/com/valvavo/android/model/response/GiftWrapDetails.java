/*
 * Holds the sender, recipient, occasion and message of a gift wrap, and moves them through an
 * Android Parcel or a comma-joined string. writeToParcel and the Parcel constructor must agree on
 * one order: from, to, message, then a marker string that says whether a nested occasion follows.
 * parseDetails builds an instance from split text by position, with from and to always taken
 * first.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftWrapDetails implements Parcelable {

    private String from;

    private String to;

    /**
     * Starts as a fresh occasion, so the Parcel constructor keeps this default, not null, when the
     * marker says no occasion was written.
     */
    private GiftWrapOccassion occasion = new GiftWrapOccassion();

    private String message;

    public GiftWrapDetails() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them; a change to one side must be
     * mirrored on the other or every later field is read from the wrong place.
     */
    public GiftWrapDetails(Parcel in) {
        this.from = in.readString();
        this.to = in.readString();
        this.message = in.readString();
        String value = in.readString();
        // The marker is compared ignoring case; any other value, such as the one written for a
        // null occasion, skips reading the nested occasion.
        if (value.equalsIgnoreCase("giftWrapOccassion")) {
            this.occasion = (GiftWrapOccassion) GiftWrapOccassion.CREATOR.createFromParcel(in);
        }
    }

    public GiftWrapOccassion getGiftWrapOccassion() {
        return occasion;
    }

    public void setGiftWrapOccassion(GiftWrapOccassion occasion) {
        this.occasion = occasion;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as empty, so a copy rebuilt from the parcel holds "" where the
        // source held null.
        dest.writeString((from == null) ? "" : from);
        dest.writeString((to == null) ? "" : to);
        dest.writeString((message == null) ? "" : message);
        if (this.occasion != null) {
            dest.writeString("giftWrapOccassion");
            occasion.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_giftWrapOccassion");
        }
    }

    @Override
    public String toString() {
        return from + "," + to + "," + occasion.toString() + "," + message;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public GiftWrapDetails[] newArray(int size) {
            return new GiftWrapDetails[size];
        }

        @Override
        public GiftWrapDetails createFromParcel(Parcel source) {
            return new GiftWrapDetails(source);
        }
    };

    /**
     * Expects at least two comma-separated parts, since values[1] is read unconditionally.
     * Example: for "A,B,C,D" from is A, to is B, the occasion is built from C, D and "", and
     * message stays null because there is no sixth part.
     */
    public static GiftWrapDetails parseDetails(String mString) {
        GiftWrapDetails details = new GiftWrapDetails();
        String[] values = mString.split(",");
        details.setFrom(values[0]);
        details.setTo(values[1]);
        // Four or more parts build the occasion; a missing fifth part (dropped by split when
        // empty) is read as an empty string.
        if (values.length > 3) {
            details.setGiftWrapOccassion(GiftWrapOccassion.fromValues(values[2], values[3],
                    values.length > 4 ? values[4] : ""));
        }
        if (values.length > 5) {
            details.setMessage(values[5]);
        }
        return details;
    }
}
