/*
 * Carries a shipment's tracking URL, carrier code, tracking number, status, order reference and a
 * list of event strings. It overrides StepsPage.getEvents, so code holding it as a StepsPage gets
 * this class's own events list. Outside the Parcel constructor, only setEvents assigns a field;
 * the other five fields are read through getters.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** Handed from the cancel screens to CancelReceivedActivity in an intent, hence Parcelable. */
public class Shipment extends StepsPage implements Parcelable {
    private String trackingUrl;
    private String carrierCode;
    private String trackingNumber;
    private String status;
    private String orderRef;
    /**
     * Kept as a raw list so that it round-trips through writeList and readArrayList. getEvents
     * returns it as ArrayList<String> without a check, so a non-String element put in through
     * setEvents only fails when a caller reads it as a String.
     */
    private ArrayList events;

    public void setEvents(ArrayList events) {
        this.events = events;
    }

    public String getOrderRef() {
        return orderRef;
    }

    /** The next steps shown after a cancellation, as the steps adapter lists them. */
    @Override
    public ArrayList<String> getEvents() {
        return events;
    }

    public String getStatus() {
        return status;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public String getCarrierCode() {
        return carrierCode;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public Shipment() {
    }

    /**
     * Reads the five strings and then the list, in the order writeToParcel writes them. The class
     * loader lets readArrayList rebuild any Parcelable elements, while plain strings need none. A
     * null list written by writeList comes back as null.
     */
    protected Shipment(Parcel in) {
        trackingUrl = in.readString();
        carrierCode = in.readString();
        trackingNumber = in.readString();
        status = in.readString();
        orderRef = in.readString();
        events = in.readArrayList(Shipment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackingUrl);
        dest.writeString(carrierCode);
        dest.writeString(trackingNumber);
        dest.writeString(status);
        dest.writeString(orderRef);
        dest.writeList(events);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Shipment> CREATOR = new Creator<Shipment>() {
        @Override
        public Shipment createFromParcel(Parcel in) {
            return new Shipment(in);
        }

        @Override
        public Shipment[] newArray(int size) {
            return new Shipment[size];
        }
    };
}
