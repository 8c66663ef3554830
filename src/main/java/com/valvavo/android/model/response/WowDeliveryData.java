/*
 * Holds a delivery slot and mode plus up to five optional WowDelivery options (same day, next day,
 * none day, exact date, reduced TAT) and parcels them. writeToParcel emits the two strings, then,
 * for each option in fixed order, a marker string followed by that option's data when it is
 * present. The Parcel constructor reads each marker and decodes the option only when the marker
 * says it is present.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.WowDelivery;

public class WowDeliveryData implements Parcelable {
    private String deliverySlot;
    private String deliveryMode;
    private WowDelivery sameDayDelivery;
    private WowDelivery nextDayDelivery;
    private WowDelivery noneDayDelivery;
    private WowDelivery exactDateDelivery;
    private WowDelivery reducedTatDelivery;

    public void setDeliveryMode(String deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public void setDeliverySlot(String deliverySlot) {
        this.deliverySlot = deliverySlot;
    }

    /**
     * Android rebuilds instances through this Creator via the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public WowDeliveryData createFromParcel(Parcel source) {
            return new WowDeliveryData(source);
        }

        public WowDeliveryData[] newArray(int size) {
            return new WowDeliveryData[size];
        }
    };

    public WowDeliveryData() {

    }

    /**
     * Each option's marker must be read before deciding whether to decode it, and each present
     * option must be fully decoded before the next marker, because its fields lie in between;
     * reading options out of order would misread data as markers.
     */
    public WowDeliveryData(Parcel in) {
        deliverySlot = in.readString();
        deliveryMode = in.readString();
        String sameDay = in.readString();
        if (sameDay.equalsIgnoreCase("same_day")) {
            sameDayDelivery = (WowDelivery) WowDelivery.CREATOR.createFromParcel(in);
        }
        String nextDay = in.readString();
        if (nextDay.equalsIgnoreCase("next_day")) {
            nextDayDelivery = (WowDelivery) WowDelivery.CREATOR.createFromParcel(in);
        }
        String noneDay = in.readString();
        if (noneDay.equalsIgnoreCase("none_day")) {
            noneDayDelivery = (WowDelivery) WowDelivery.CREATOR.createFromParcel(in);
        }
        String exactDate = in.readString();
        // Only "exact_date" (in any case) counts as present; the absent marker "no_exact_day", or
        // any other string, leaves exactDateDelivery null.
        if (exactDate.equalsIgnoreCase("exact_date")) {
            exactDateDelivery = (WowDelivery) WowDelivery.CREATOR.createFromParcel(in);
        }
        String reducedTat = in.readString();
        if (reducedTat.equalsIgnoreCase("reduced_tat")) {
            reducedTatDelivery = (WowDelivery) WowDelivery.CREATOR.createFromParcel(in);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deliverySlot);
        dest.writeString(deliveryMode);
        // With only nextDayDelivery set, the parcel holds slot, mode, "no_same_day", "next_day",
        // its data, "no_none_day", "no_exact_day" and "no_reduced_tat".
        if (sameDayDelivery != null) {
            dest.writeString("same_day");
            sameDayDelivery.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_same_day");
        }
        if (nextDayDelivery != null) {
            dest.writeString("next_day");
            nextDayDelivery.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_next_day");
        }
        if (noneDayDelivery != null) {
            dest.writeString("none_day");
            noneDayDelivery.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_none_day");
        }
        if (exactDateDelivery != null) {
            dest.writeString("exact_date");
            exactDateDelivery.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_exact_day");
        }
        if (reducedTatDelivery != null) {
            dest.writeString("reduced_tat");
            reducedTatDelivery.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_reduced_tat");
        }
    }
}
