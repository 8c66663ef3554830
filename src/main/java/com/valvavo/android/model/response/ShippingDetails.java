package com.valvavo.android.model.response;

/**
 * Read-only shipment tracking data. Every field is nullable and the class has no setters.
 */
public class ShippingDetails {
    private String carrierName;
    private String trackingNumber;
    private String trackingUrl;
    private String statusText;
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
}
