/*
 * Holds a shipment's carrier name, tracking number, tracking link, status text and estimated date
 * as strings, read and written through matching accessors with no parsing or checks.
 */
package com.valvavo.android.model.response;

/**
 * Shipment tracking data. Every field is nullable.
 */
public class ShippingDetails {
    private String carrierName;
    private String trackingNumber;
    private String trackingUrl;
    private String statusText;
    /**
     * Kept as text; nothing in this class parses or validates it as a date.
     */
    private String estimatedDate;

    public String getEstimatedDate() {
        return estimatedDate;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setEstimatedDate(String estimatedDate) {
        this.estimatedDate = estimatedDate;
    }
}
