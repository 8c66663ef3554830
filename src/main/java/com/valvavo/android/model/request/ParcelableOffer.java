/*
 * Offer record that travels through a Parcel as title, active flag, code and amount, in that
 * order. The active flag is written as "true" or "false" and read back without regard to letter
 * case. The Parcel constructor must read the fields in the same order writeToParcel writes them.
 * totalPoints and appliedPoints have getters only and are not written to the parcel.
 */
package com.valvavo.android.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.util.StringHelper;

public class ParcelableOffer implements Parcelable {
    private String totalPoints;
    private String appliedPoints;


    public static final Creator CREATOR = new Creator() {

        public ParcelableOffer createFromParcel(Parcel source) {
            return new ParcelableOffer(source);
        }


        public ParcelableOffer[] newArray(int size) {
            return new ParcelableOffer[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAmount() {
        // A blank or null amount reads as "0.00"; the stored value is left unchanged.
        return StringHelper.isBlank(amount) ? "0.00" : amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    private String title;

    private boolean active;

    private String code;

    private String amount;

    public ParcelableOffer() {

    }

    public ParcelableOffer(Parcel source) {
        this.title = source.readString();
        // Only "true", in any letter case, gives true.
        this.active = source.readString().equalsIgnoreCase("true");
        this.code = source.readString();
        this.amount = source.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.active ? "true" : "false");
        dest.writeString(this.code);
        dest.writeString(this.amount);
    }

    public String getAppliedPoints() {
        return appliedPoints;
    }

    public String getTotalPoints() {
        return totalPoints;
    }
}
