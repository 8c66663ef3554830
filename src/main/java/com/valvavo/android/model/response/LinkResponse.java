/*
 * Holds a tracking number with a getter only; nothing here sets it.
 */
package com.valvavo.android.model.response;

public class LinkResponse {
    private String trackingNumber;

    public String getTrackingNumber() {
        return trackingNumber;
    }
}
