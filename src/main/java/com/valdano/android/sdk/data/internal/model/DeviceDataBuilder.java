/*
 * A plain Gson model filled through setters, one field per setter. The setters return nothing, so
 * calls cannot be chained.
 */
package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.device.SimInfoUtils;

import java.util.List;

/**
 * Reply data of getSimState.
 */
public class DeviceDataBuilder {
    @SerializedName("networkInfo") private NetworkInfo2 networkInfo;
    @SerializedName("simCountStatus") private String simCountStatus;
    /**
     * The setter stores the caller's list reference itself. Later changes to that list therefore
     * show up when this object is serialized.
     */
    @SerializedName("simInfos") private List<SimInfoUtils.SimInfo> simInfos;

    public void setNetworkInfo(NetworkInfo2 networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setSimCountStatus(String simCountStatus) {
        this.simCountStatus = simCountStatus;
    }

    public void setSimInfos(List<SimInfoUtils.SimInfo> simInfos) {
        this.simInfos = simInfos;
    }
}
