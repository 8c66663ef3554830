/*
 * Extends ReturnAddress with nine extra address and contact strings for self-shipped returns. It
 * parcels the parent's data first, then its own fields. Two setters push values into the parent as
 * well: setLocality copies locality to the first address line, and setFullName splits the name
 * into first and last name. The Parcel constructor calls super(in) before reading its own strings,
 * matching writeToParcel, which calls super.writeToParcel first.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SelfShipAddress extends ReturnAddress implements Parcelable {

    private String city2;
    private String state;
    private String country2;
    private String locality;
    private String mobile2;
    private String fullName;
    private String pincode;
    private String alternateMobile;
    private String landmark3;

    public void setLocality(String locality) {
        this.locality = locality;
        // Keeps the parent's first address line equal to locality whenever locality is set through
        // this method, including during unparceling.
        super.setAddressLine1(locality);
    }

    public void setCountry2(String country2) {
        this.country2 = country2;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
        if (!TextUtils.isEmpty(fullName)) {
            // Splits on single spaces. Example: "Asha K Rao" gives ["Asha","K","Rao"], so the
            // first name is "Asha" and the last name is " K Rao". The loop puts a space before
            // each later part, so the last name starts with a space.
            String[] idx = fullName.split(" ");
            // Guards the case where the name is only spaces. " ".split(" ") yields an empty array,
            // so neither name is set.
            if (idx.length > 0) {
                setFirstName(idx[0]);
                // With a single word, only the first name is set and any earlier last name stays
                // unchanged.
                if (idx.length > 1) {
                    String lastName = "";
                    for (int i = 1; i < idx.length; i++) {
                        lastName = lastName + " " + idx[i];
                    }
                    setLastName(lastName);
                }
            }
        }
    }

    public void setCity2(String city2) {
        this.city2 = city2;
    }

    public void setAlternateMobile(String alternateMobile) {
        this.alternateMobile = alternateMobile;
    }

    public void setLandmark3(String landmark3) {
        this.landmark3 = landmark3;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry2() {
        return country2;
    }

    public String getMobile2() {
        return mobile2;
    }

    public SelfShipAddress() {

    }

    public SelfShipAddress(Parcel in) {
        // The parent's fields come first in the parcel, so this call must stay before the reads
        // below.
        super(in);

        this.city2 = in.readString();
        this.state = in.readString();
        this.country2 = in.readString();
        // Goes through setLocality, so the locality read here also overwrites the parent's first
        // address line after super(in) has restored it.
        setLocality(in.readString());
        this.mobile2 = in.readString();
        // Assigned directly rather than through setFullName, so first and last name keep whatever
        // super(in) read and are not split again.
        this.fullName = in.readString();
        setPincode(in.readString());
        setAlternateMobile(in.readString());
        setLandmark3(in.readString());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Nulls are written as "", so after unparceling these fields are never null.
        dest.writeString(city2 != null ? city2 : "");
        dest.writeString(state != null ? state : "");
        dest.writeString(country2 != null ? country2 : "");
        dest.writeString(locality != null ? locality : "");
        dest.writeString(mobile2 != null ? mobile2 : "");
        dest.writeString(fullName != null ? fullName : "");
        dest.writeString(pincode != null ? pincode : "");
        dest.writeString(alternateMobile != null ? alternateMobile : "");
        dest.writeString(landmark3 != null ? landmark3 : "");
    }

    public static final Creator CREATOR = new Creator() {
        public SelfShipAddress createFromParcel(Parcel in) {
            return new SelfShipAddress(in);
        }

        public SelfShipAddress[] newArray(int size) {
            return new SelfShipAddress[size];
        }
    };
}
