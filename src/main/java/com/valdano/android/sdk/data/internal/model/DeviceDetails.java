/*
 * Gson model set once through its constructor, with no getters or setters. location is a nested
 * DeviceLocation object, and the other eight fields are strings written under keys equal to their
 * names.
 */
package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.device.DeviceLocation;

/**
 * Identity of the device as sent to the page.
 */
public class DeviceDetails {
    /**
     * A null location, like any null field here, is dropped from the JSON by Gson's default
     * settings rather than written as null.
     */
    @SerializedName("location") private DeviceLocation location;
    @SerializedName("capability") private String capability;
    @SerializedName("deviceId") private String deviceId;
    @SerializedName("osName") private String osName;
    @SerializedName("manufacturer") private String manufacturer;
    @SerializedName("sdkVersion") private String sdkVersion;
    @SerializedName("buildFingerprint") private String buildFingerprint;
    @SerializedName("platformType") private String platformType;
    @SerializedName("imsi") private String imsi;

    /**
     * All nine arguments are positional, and eight of them are Strings, so callers must pass them
     * in exactly this order.
     */
    public DeviceDetails(DeviceLocation location, String capability, String deviceId, String osName,
                         String manufacturer, String sdkVersion, String buildFingerprint,
                         String platformType, String imsi) {
        this.location = location;
        this.capability = capability;
        this.deviceId = deviceId;
        this.osName = osName;
        this.manufacturer = manufacturer;
        this.sdkVersion = sdkVersion;
        this.buildFingerprint = buildFingerprint;
        this.platformType = platformType;
        this.imsi = imsi;
    }
}
