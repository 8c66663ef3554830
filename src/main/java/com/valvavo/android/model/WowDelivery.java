/*
 * Holds a delivery record (text fields, a list of steps, an availability flag and a priority) and
 * moves it across Android Parcels. A Parcel has no field names, so writeToParcel and the Parcel
 * constructor must use exactly the same field order. CREATOR builds instances through that
 * constructor. writeToParcel sends most null strings as "", so those fields come back as empty
 * strings after a round trip, while trackingUrl and trackingNumber are written as they are and can
 * come back null.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WowDelivery implements Parcelable {
    private String orderId;
    private String shippingMethod;
    private String carrierName;
    private String trackingCode;
    private String eta;
    private String deliveryDate;
    private String pickupSlot;
    private String warehouse;
    private String serviceLevel;
    private String zone;
    private String courier;
    private String deliveryWindow;
    private String note;
    private String status;
    /**
     * Null on a default-constructed object until setSteps is called. After the Parcel constructor
     * it is a fresh ArrayList.
     */
    private ArrayList<String> steps;
    private String trackingUrl;
    private String trackingNumber;
    /**
     * Parcelled as the text "true" or "false" rather than as an int.
     */
    private boolean available;
    private  int priority;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }



    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public ArrayList<String> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<String> steps) {
        this.steps = steps;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Null becomes "" for this and the next several strings, so the reader gets empty strings
        // instead of nulls. The order of these writes defines the parcel layout.
        dest.writeString(orderId == null ? "" : orderId);
        dest.writeString(shippingMethod == null ? "" : shippingMethod);
        dest.writeString(carrierName == null ? "" : carrierName);
        dest.writeString(trackingCode == null ? "" : trackingCode);

        dest.writeString(eta == null ? "" : eta);
        dest.writeString(deliveryDate == null ? "" : deliveryDate);
        dest.writeString(pickupSlot == null ? "" : pickupSlot);
        dest.writeString(warehouse == null ? "" : warehouse);

        dest.writeString(serviceLevel == null ? "" : serviceLevel);
        dest.writeString(zone == null ? "" : zone);

        dest.writeString(courier == null ? "" : courier);
        dest.writeString(deliveryWindow == null ? "" : deliveryWindow);
        // The flag is written as a string. The constructor compares it with "true", ignoring case.
        dest.writeString(available ? "true" : "false");

        dest.writeString(note == null ? "" : note);
        dest.writeString(status == null ? "" : status);
        // The list sits between status and trackingUrl, and the constructor reads it back into a
        // new list at the same position.
        dest.writeStringList(steps);
        // Unlike the earlier fields, trackingUrl and trackingNumber are written without the ""
        // substitution, so a null reads back as null.
        dest.writeString(trackingUrl);
        dest.writeString(trackingNumber);
        // Priority is the last value in the layout, written as an int.
        dest.writeInt(priority);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override public WowDelivery createFromParcel(Parcel parcel) {
            return new WowDelivery(parcel);
        }

        @Override public WowDelivery[] newArray(int i) {
            return new WowDelivery[i];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later read shifts onto the wrong value.
     */
    public WowDelivery(Parcel in) {
        orderId = in.readString();
        shippingMethod = in.readString();
        carrierName = in.readString();
        trackingCode = in.readString();

        eta = in.readString();
        deliveryDate = in.readString();
        pickupSlot = in.readString();
        warehouse = in.readString();

        serviceLevel = in.readString();
        zone = in.readString();

        courier = in.readString();
        deliveryWindow = in.readString();
        // Only "true", in any letter case, gives true. For example, "TRUE" gives true, while
        // "false" or "" gives false.
        available = "true".equalsIgnoreCase(in.readString()) ? true : false;

        note = in.readString();
        status = in.readString();
        // A fresh list is needed here because readStringList fills an existing list instead of
        // returning one.
        steps = new ArrayList<String>();
        in.readStringList(steps);
        trackingUrl = in.readString();
        trackingNumber = in.readString();
        priority = in.readInt();


    }

    /**
     * Leaves every string and steps null, available false and priority 0.
     */
    public WowDelivery() {
    }

    public String getCourier() {
        return courier;
    }

    public void setCourier(String courier) {
        this.courier = courier;
    }

    public void setDeliveryWindow(String deliveryWindow) {
        this.deliveryWindow = deliveryWindow;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setPickupSlot(String pickupSlot) {
        this.pickupSlot = pickupSlot;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
