/*
 * Holds one address (street, city, postal code and a list of tags) as a Parcelable, so it can be
 * passed between Android components, and also serves as a ServiceTypeInfo whose service type is
 * read from city. writeToParcel and the Parcel constructor move the four fields in the same order,
 * street, city, postalCode, then tags, and must be changed together or every later field is read
 * into the wrong slot.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;

import java.util.ArrayList;

public class Address3 extends ServiceTypeInfo implements android.os.Parcelable {

    /** ServiceabilityParser keeps an entry's serviceType in city. */
    @Override
    public String getServiceType() {
        return city;
    }

    String street;
    String city;
    String postalCode;
    ArrayList<String> tags;

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Address3() {
    }

    protected Address3(Parcel in) {
        street = in.readString();
        city = in.readString();
        postalCode = in.readString();
        // The list is created first because readStringList fills a list it is given rather than
        // returning a new one.
        tags = new ArrayList<>();
        in.readStringList(tags);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(postalCode);
        dest.writeStringList(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Address3> CREATOR = new Creator() {
        public Address3[] newArray(int size) {
            return (new Address3[size]);
        }

        public Address3 createFromParcel(Parcel in) {
            return new Address3(in);
        }
    };
}
