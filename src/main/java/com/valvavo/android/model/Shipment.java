package com.valvavo.android.model;

import java.util.ArrayList;
public class Shipment {
    private String trackingUrl;
    private String carrierCode;
    private String trackingNumber;
    private String status;
    private String orderRef;
    private ArrayList events;

    public void setEvents(ArrayList events) {
        this.events = events;
    }

    public String getOrderRef() {
        return orderRef;
    }

    public ArrayList getEvents() {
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
}
