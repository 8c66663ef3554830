/*
 * Parcelable address or delivery option filled by setters, several of which store into a shared
 * field under another name: setLocality writes addressLine2, setStreetAddress writes addressLine1,
 * setPincode writes postcode, setMobile writes phone and setServiceable writes express. Getters
 * mirror this, so getPincode and getPostcode, getName and getFullName, getCode and getAddressId,
 * and isExpress and isServiceable each read one field. The address type is kept as a String and
 * converted to and from AddressLabel at the accessors. The parcel format is a fixed sequence that
 * writeToParcel and the parcel constructor must keep in the same order.
 */
package com.valvavo.android.model.response;

import com.valvavo.android.config.AddressLabel;
import com.valvavo.android.config.AddressType;
import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryOption implements Parcelable {
    /**
     * Set by setTitle but read by no getter and not parcelled, so it is lost across a parcel round
     * trip.
     */
    private String title;
    private String firstName;
    /**
     * An enum, written with writeValue and cast back on read, unlike the String fields around it.
     */
    private AddressType deliveryType;
    /**
     * Set only: no getter reads it and it is not parcelled.
     */
    private String serviceMessage;
    private String serviceType;
    private String alternatePhone;
    /**
     * No member of this class assigns it and it is not parcelled, so a parcelled copy always
     * reports false from isAddressScoreValid.
     */
    private boolean addressScoreValid;
    private String estimate;
    private String description;
    private String detailUrl;
    private String priceText;
    private boolean office;
    private String region;
    private boolean valid;
    /**
     * Raw form of the location type: setLocationType stores AddressLabel.getValue() here, and
     * getLocationType converts it back.
     */
    private String addressType;
    private String country;
    private String phone;
    private boolean primary;
    private String postcode;
    private String stateCode;
    private String addressLine2;
    private String addressLine1;
    private String lastName;
    private String code;
    private String addressNote;
    private String label;
    private String name;
    private String city;
    private String countryCode;
    private String state;
    /**
     * Shared by the express and serviceable accessors, so either setter overwrites the other.
     */
    private boolean express;

    public void setLocality(String locality) {
        // Same field as setAddressLine2; whichever of the two is called last wins.
        this.addressLine2 = locality;
    }

    public void setExpress(boolean express) {
        this.express = express;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStreetAddress(String streetAddress) {
        // Same field as setAddressLine1 and the one getAddress reads.
        this.addressLine1 = streetAddress;
    }

    public void setPincode(String pincode) {
        // Pincode and postcode share one field, so getPincode and getPostcode always return the
        // same value.
        this.postcode = pincode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAddressNote(String addressNote) {
        this.addressNote = addressNote;
    }

    public void setMobile(String mobile) {
        // Mobile is stored as phone, so setMobile and setPhone overwrite each other.
        this.phone = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getAddressType() {
        return addressType;
    }

    public boolean isValid() {
        // Assigned by setValid and carried through the parcel as a byte.
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setOffice(boolean office) {
        this.office = office;
    }

    public DeliveryOption() {
    }

    /**
     * Reads in the exact order writeToParcel writes: the address fields from office through
     * express, then deliveryType and the delivery-option strings. Adding a field to one method but
     * not the other shifts every later read.
     */
    protected DeliveryOption(Parcel in) {
        office = in.readByte() != 0;
        region = in.readString();
        valid = in.readByte() != 0;
        addressType = in.readString();
        country = in.readString();
        phone = in.readString();
        primary = in.readByte() != 0;
        postcode = in.readString();
        stateCode = in.readString();
        addressLine2 = in.readString();
        addressLine1 = in.readString();
        lastName = in.readString();
        code = in.readString();
        addressNote = in.readString();
        label = in.readString();
        name = in.readString();
        city = in.readString();
        countryCode = in.readString();
        state = in.readString();
        express = in.readByte() != 0;
        // readValue returns an Object for what writeValue wrote; AddressType's class loader lets
        // the enum resolve, and a null written value reads back as null.
        deliveryType = (AddressType) in.readValue(AddressType.class.getClassLoader());
        firstName = in.readString();
        alternatePhone = in.readString();
        serviceType = in.readString();
        estimate = in.readString();
        description = in.readString();
        detailUrl = in.readString();
        priceText = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (office ? 1 : 0));
        dest.writeString(region);
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeString(addressType);
        dest.writeString(country);
        dest.writeString(phone);
        dest.writeByte((byte) (primary ? 1 : 0));
        dest.writeString(postcode);
        dest.writeString(stateCode);
        dest.writeString(addressLine2);
        dest.writeString(addressLine1);
        dest.writeString(lastName);
        dest.writeString(code);
        dest.writeString(addressNote);
        dest.writeString(label);
        dest.writeString(name);
        dest.writeString(city);
        dest.writeString(countryCode);
        dest.writeString(state);
        dest.writeByte((byte) (express ? 1 : 0));
        // writeValue accepts null as well as the enum, so a missing delivery type needs no check
        // here.
        dest.writeValue(deliveryType);
        dest.writeString(firstName);
        dest.writeString(alternatePhone);
        dest.writeString(serviceType);
        dest.writeString(estimate);
        dest.writeString(description);
        dest.writeString(detailUrl);
        dest.writeString(priceText);
    }

    /**
     * Android's Parcel finds this static field by name to rebuild instances through the parcel
     * constructor.
     */
    public static final Creator<DeliveryOption> CREATOR = new Creator<DeliveryOption>() {
        @Override
        public DeliveryOption createFromParcel(Parcel in) {
            return new DeliveryOption(in);
        }

        @Override
        public DeliveryOption[] newArray(int size) {
            return new DeliveryOption[size];
        }
    };

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getDescription() {
        return description;
    }

    public boolean isExpress() {
        return express;
    }

    public void setEstimate(String estimate) {
        this.estimate = estimate;
    }

    public String getCode() {
        return code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAddressScoreValid() {
        return addressScoreValid;
    }

    public String getPincode() {
        return postcode;
    }

    public String getEstimate() {
        return estimate;
    }

    public String getFullName() {
        // Same field getName returns; first and last name live in separate fields that this does
        // not combine.
        return name;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getPhone() {
        return phone;
    }

    public String getAlternatePhone() {
        return alternatePhone;
    }

    public AddressLabel getLocationType() {
        // A null addressType gives null without calling fromValue; any other string goes to
        // AddressLabel.fromValue, whose result is returned unchanged.
        return addressType == null ? null : AddressLabel.fromValue(addressType);
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceMessage(String serviceMessage) {
        this.serviceMessage = serviceMessage;
    }

    /** Serviceable is the express flag: the return screens set it as express and read it back here. */
    public void setServiceable(boolean serviceable) {
        // A later setExpress call overwrites this value, and the reverse.
        this.express = serviceable;
    }

    public String getAddressId() {
        // The address id is the code field, the same value getCode returns and setCode sets.
        return code;
    }

    public boolean isServiceable() {
        // Reads the express field, so it reports whatever setExpress or setServiceable stored
        // last.
        return express;
    }

    public String getCountry() {
        return country;
    }

    public AddressType getDeliveryType() {
        return deliveryType;
    }

    public String getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return addressLine1; // the parsers keep the street line there
    }

    public String getFirstName() {
        // Returns an empty string rather than null when firstName was never set, so callers can
        // concatenate it directly.
        return firstName != null ? firstName : ""; // the parsers keep the whole name in name
    }

    public String getLastName() {
        // Like getFirstName, maps null to "", so name + " " + getLastName() never prints "null".
        return lastName != null ? lastName : "";
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setDeliveryType(AddressType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setAlternatePhone(String alternatePhone) {
        this.alternatePhone = alternatePhone;
    }

    public void setLocationType(AddressLabel locationType) {
        // Stores the label's string value; passing null throws NullPointerException because
        // getValue is called on it.
        this.addressType = locationType.getValue();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
