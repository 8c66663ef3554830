/*
 * Holds a city name with a getter only; no member assigns it.
 */
package com.valvavo.android.model.response;

public class DeliveryItem {
    private String city;

    public String getCity() {
        return city;
    }
}
