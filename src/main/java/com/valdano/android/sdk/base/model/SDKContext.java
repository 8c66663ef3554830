/*
 * Device context serialized with a transaction start request: identifiers, network type, location
 * and cell info, each mapped by Gson to a "device..." JSON key. The fields are public and set
 * directly.
 */
package com.valdano.android.sdk.base.model;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.device.DeviceInfo;
import com.valdano.android.sdk.device.DeviceLocation;

import java.io.Serializable;

/**
 * SDKContext Object describes the context in which SDK API is consumed.
 */
public class SDKContext implements Serializable {

    @SerializedName("deviceImeiNumber")
    public String imei;

    @SerializedName("deviceIccid")
    public String iccid;

    @SerializedName("deviceNetworkType")
    public String networkType;

    @SerializedName("deviceLocation")
    public DeviceLocation location;

    @SerializedName("deviceCellInfo")
    public DeviceInfo.ApiResult cellInfo;

    /**
     * None of the fields are printed, so logging this object shows only the label and never the
     * device identifiers or location.
     */
    @Override
    public String toString() {
        return "SDKContext{" +
                '}';
    }
}
