/*
 * Holds a delivery choice's code and label plus up to five optional DeliveryInfo entries and moves
 * them through a Parcel. Each optional entry is written as a marker string followed, only when
 * present, by the entry's own data; the reader checks each marker in the same fixed order to
 * decide whether to read a DeliveryInfo. Both methods must keep the five entries in that order.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.DeliveryInfo;

public class DeliveryOptions implements Parcelable{
    private String code;
    private String label;
    private DeliveryInfo sameDay;
    private DeliveryInfo nextDay;
    private DeliveryInfo noneDay;
    private DeliveryInfo exactDate;
    private DeliveryInfo reducedTat;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DeliveryOptions() {
    }

    public DeliveryOptions(Parcel in) {
        code = in.readString();
        label = in.readString();
        // Each optional entry is preceded by a marker string telling whether its data follows
        if(in.readString().equalsIgnoreCase("same_day")) {
            sameDay = DeliveryInfo.CREATOR.createFromParcel(in);
        }
         if(in.readString().equalsIgnoreCase("next_day")) {
            nextDay = DeliveryInfo.CREATOR.createFromParcel(in);
        }
        if(in.readString().equalsIgnoreCase("none_day")) {
            noneDay = DeliveryInfo.CREATOR.createFromParcel(in);
        }
        if(in.readString().equalsIgnoreCase("exact_date")) {
            exactDate = DeliveryInfo.CREATOR.createFromParcel(in);
        }
        if(in.readString().equalsIgnoreCase("reduced_tat")) {
            reducedTat = DeliveryInfo.CREATOR.createFromParcel(in);
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(label);
        // Entry data is written with DeliveryInfo.writeToParcel directly, not writeParcelable, so
        // no class name precedes it and the reader calls DeliveryInfo.CREATOR itself.
        if(sameDay!=null) {
            dest.writeString("same_day");
            sameDay.writeToParcel(dest, flags);
        } else {
            // An absent entry gets a different marker and no data; the reader only compares
            // against the present marker, so any other text means skip. Example: nextDay null
            // writes "no_next_day", which is not "next_day", so nextDay stays null on read.
            dest.writeString("no_same_day");
        }

        if(nextDay!=null) {
            dest.writeString("next_day");
            nextDay.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_next_day");
        }

        if(noneDay!=null) {
            dest.writeString("none_day");
            noneDay.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_none_day");
        }
        if(exactDate!=null) {
            dest.writeString("exact_date");
            exactDate.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_exact_day");
        }

        if(reducedTat!=null) {
            dest.writeString("reduced_tat");
            reducedTat.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_reduced_tat");
        }

    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        public DeliveryOptions[] newArray(int size) {
            return (new DeliveryOptions[size]);
        }

        public DeliveryOptions createFromParcel(Parcel in) {
            return new DeliveryOptions(in);
        }

    };
}
