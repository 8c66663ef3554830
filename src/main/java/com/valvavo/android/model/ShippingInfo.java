/*
 * Holds delivery details for an order (address, carrier, tracking number, status, phone, name,
 * priority and days to deliver, all Strings) plus a list of Option tracking events. Only status
 * and trackingEvents have setters. The other seven fields have getters only and are never assigned
 * in this class, so they stay null unless something outside it assigns them.
 */
package com.valvavo.android.model;

import java.util.List;
import com.valvavo.android.model.response.details.Option;
public class ShippingInfo {
    private String address;
    private String daysToDeliver;
    private String priority;
    private String carrier;
    private String name;
    private String trackingNumber;
    private String status;
    private String phone;
    private List<Option> trackingEvents;

    public void setTrackingEvents(List<Option> trackingEvents) {
        this.trackingEvents = trackingEvents;
    }

    public String getPhone() {
        return phone;
    }

    public List<Option> getTrackingEvents() {
        return trackingEvents;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public String getName() {
        return name;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getPriority() {
        return priority;
    }

    public String getDaysToDeliver() {
        return daysToDeliver;
    }

    public String getAddress() {
        return address;
    }
}
