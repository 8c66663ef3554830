/*
 * Holds a shipment's tracking data: a delivery address, a pickup point, courier and service names,
 * a list of event strings, the tracking number, a status and three free-text fields. The fields
 * are parcelled in declaration order except that the tracking number comes before the status, and
 * only the tracking number has a getter here.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrderTracking implements Parcelable {
	private KeyValue deliveryAddress;

    private Address2 pickupPoint;
	private String courier;
	private String serviceName;
	private ArrayList<String> events;

    private String status;

    public String getTrackingNumber() {
        return trackingNumber;
    }

    private String trackingNumber;;
	/**
	 * These three start as empty strings on a new instance; after unparcelling they hold whatever
	 * was written, null included.
	 */
	private String note = "";
    private String reference = "";

    private String extra = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name ahead of the object and writes a null marker for
        // null, so either address may be null.
        dest.writeParcelable(this.deliveryAddress, flags);
        dest.writeParcelable(this.pickupPoint, flags);
        dest.writeString(this.courier);
        dest.writeString(this.serviceName);
        dest.writeStringList(this.events);
        dest.writeString(this.trackingNumber);
        dest.writeString(this.status);
        dest.writeString(this.note);
        dest.writeString(this.reference);
        dest.writeString(this.extra);
    }

    public OrderTracking() {
    }

    protected OrderTracking(Parcel in) {
        this.deliveryAddress = in.readParcelable(KeyValue.class.getClassLoader());
        this.pickupPoint = in.readParcelable(Address2.class.getClassLoader());
        this.courier = in.readString();
        this.serviceName = in.readString();
        // createStringArrayList returns null for a list written as null.
        this.events = in.createStringArrayList();
        this.trackingNumber = in.readString();
        this.status = in.readString();
        this.note = in.readString();
        this.reference = in.readString();
        this.extra = in.readString();
    }

    public static final Parcelable.Creator<OrderTracking> CREATOR = new Parcelable.Creator<OrderTracking>() {
        @Override
        public OrderTracking createFromParcel(Parcel source) {
            return new OrderTracking(source);
        }

        @Override
        public OrderTracking[] newArray(int size) {
            return new OrderTracking[size];
        }
    };
}
