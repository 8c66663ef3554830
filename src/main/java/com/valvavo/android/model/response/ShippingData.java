/*
 * Holds shipping details for an order: carrier name, tracking link, description, delivery note,
 * label, service codes and an estimated number of days. It is passed through an Android Parcel.
 * Unlike the sibling address and summary classes, strings are written as they are, so nulls
 * survive a parcel round trip as nulls. The Parcel constructor and writeToParcel share one field
 * order, which differs from the declaration order.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShippingData implements Parcelable {

    private String carrierName;
    private String trackingUrl;
    private String description;
    private String deliveryNote;
    private String label;
    private ArrayList<String> serviceCodes;
    /**
     * A primitive, so it defaults to 0 when never set. It has a setter but is read only by
     * writeToParcel.
     */
    private int estimatedDays;

    public void setEstimatedDays(int estimatedDays) {
        this.estimatedDays = estimatedDays;
    }

    public ArrayList<String> getServiceCodes() {
        return serviceCodes;
    }

    public void setServiceCodes(ArrayList<String> serviceCodes) {
        this.serviceCodes = serviceCodes;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDeliveryNote() {
        return deliveryNote;
    }

    public void setDeliveryNote(String deliveryNote) {
        this.deliveryNote = deliveryNote;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ShippingData() {

    }

    public ShippingData(Parcel in) {
        // Order is carrierName, trackingUrl, estimatedDays, serviceCodes, deliveryNote, label,
        // description. The int sits between strings, so a change on one side only would misread
        // every later field.
        this.carrierName = in.readString();
        this.trackingUrl = in.readString();
        this.estimatedDays = in.readInt();
        // createStringArrayList returns a new list, or null when writeStringList was given null,
        // so serviceCodes can be null after unparceling.
        this.serviceCodes = in.createStringArrayList();
        this.deliveryNote = in.readString();
        this.label = in.readString();
        this.description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // No null-to-empty conversion here, unlike the other models, so a getter can return null
        // on both the original and the rebuilt copy.
        dest.writeString(carrierName);
        dest.writeString(trackingUrl);
        dest.writeInt(estimatedDays);
        dest.writeStringList(serviceCodes);
        dest.writeString(deliveryNote);
        dest.writeString(label);
        dest.writeString(description);
    }

    public static final Creator CREATOR = new Creator() {
        public ShippingData createFromParcel(Parcel in) {
            return new ShippingData(in);
        }

        public ShippingData[] newArray(int size) {
            return new ShippingData[size];
        }
    };
}
