/*
 * Bundles a DeviceDetails, a ClientInfo and an int version, all set by the constructor. Gson nests
 * the two objects under the keys deviceDetails and clientInfo.
 */
package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Device and client details with the version of this payload.
 */
public class NetworkInfo2 {
    @SerializedName("deviceDetails") private DeviceDetails deviceDetails;
    @SerializedName("clientInfo") private ClientInfo clientInfo;
    /**
     * A primitive, so it is always written, even when the caller passes 0.
     */
    @SerializedName("version") private int version;

    public NetworkInfo2(DeviceDetails deviceDetails, ClientInfo clientInfo, int version) {
        this.deviceDetails = deviceDetails;
        this.clientInfo = clientInfo;
        this.version = version;
    }
}
