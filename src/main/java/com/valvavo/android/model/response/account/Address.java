/*
 * Holds one postal address with contact details and moves it across Android Parcels. The Parcel
 * constructor reads sixteen strings in the order writeToParcel writes them, and CREATOR reaches
 * that constructor through read. LatestOrder nests an Address by calling writeToParcel and CREATOR
 * directly. The first ten fields are written with "" in place of null and the last six unchanged,
 * so a round trip turns a null city into "" but keeps a null mobile null.
 */
package com.valvavo.android.model.response.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.utils.StringUtils;

public class Address implements Parcelable {
    private String firstName;
    private String lastName;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String region;
    private String postcode;
    private String country;
    private String phone;
    private String email;
    private String mobile;
    private String alternatePhone;
    private String landmark;
    private String area;
    private String deliveryNote;
    private String title;

    public void setDeliveryNote(String deliveryNote) {
        this.deliveryNote = deliveryNote;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAlternatePhone() {
        return alternatePhone;
    }

    public void setAlternatePhone(String alternatePhone) {
        this.alternatePhone = alternatePhone;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Joins the two names with one space when StringUtils.isEmpty says lastName is not empty, so
     * "Ana" and "Lee" give "Ana Lee"; otherwise it returns firstName alone. After a round trip a
     * null lastName arrives as "", and this check must treat it as empty to avoid "Ana " with a
     * trailing space.
     */
    public String getFullName() {
        if (!StringUtils.isEmpty(lastName)) {
            return firstName + " " + lastName;
        } else {
            return firstName;
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // Returns 0 because every field is a plain string, so the parcel holds no file
        // descriptors.
        return 0;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public Address() {

    }

    /**
     * Reads the same sixteen strings in the same order that writeToParcel writes them. A field
     * added, removed or moved in one method must change at the same spot in the other, or every
     * later field is read into the wrong slot.
     */
    public Address(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        city = in.readString();
        region = in.readString();
        postcode = in.readString();
        country = in.readString();
        phone = in.readString();
        email = in.readString();
        mobile = in.readString();
        alternatePhone = in.readString();
        landmark = in.readString();
        area = in.readString();
        deliveryNote = in.readString();
        title = in.readString();
    }

    /**
     * createFromParcel goes through read to the Parcel constructor, and newArray returns an array
     * of nulls of the given size.
     */
    public static final Creator CREATOR = new Creator() {

        public Address read(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }

        @Override
        public Address createFromParcel(Parcel source) {
            return read(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For the first ten fields, null is written as "", so after unparceling the name, address
        // lines, city, region, postcode, country, phone and email are never null.
        dest.writeString(firstName != null ? firstName : "");
        dest.writeString(lastName != null ? lastName : "");
        dest.writeString(addressLine1 != null ? addressLine1 : "");
        dest.writeString(addressLine2 != null ? addressLine2 : "");
        dest.writeString(city != null ? city : "");
        dest.writeString(region != null ? region : "");
        dest.writeString(postcode != null ? postcode : "");
        dest.writeString(country != null ? country : "");
        dest.writeString(phone != null ? phone : "");
        dest.writeString(email != null ? email : "");
        // From mobile onward values go out unchanged, so null survives the round trip.
        dest.writeString(mobile);
        dest.writeString(alternatePhone);
        dest.writeString(landmark);
        dest.writeString(area);
        // deliveryNote is written as it is, so a null note reads back as null.
        dest.writeString(deliveryNote);
        dest.writeString(title);
    }
}
