/*
 * Plain value holder with Gson names, built by LocationTracker from a platform Location; it
 * implements Serializable, so it can be put into a Bundle.
 */
package com.valdano.android.sdk.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Last known position of the device.
 */
public class DeviceLocation implements Serializable {
    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    /**
     * Radius in metres, as Location.getAccuracy reports it.
     */
    @SerializedName("accuracy")
    public float accuracy;

    public DeviceLocation(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }
}
