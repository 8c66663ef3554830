/*
 * Holds the device block of an event. It is filled once, in the constructor, from MetaDataHelper
 * and, when the context allows, from a MynacoListener. The fields are package-private and written
 * by Gson under their annotated names. equals, hashCode and toString cover all fourteen fields in
 * the same order.
 */
package com.jalrafen.mynaco.builders.resultset;

import android.content.Context;
import android.util.Log;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.jalrafen.mynaco.MynacoListener;
import com.jalrafen.mynaco.utils.MetaDataHelper;

import java.io.Serializable;

public class Device implements Serializable {

    /**
     * The only field supplied by the caller; MAEventBuilder passes the payload's "installationID"
     * value.
     */
    @SerializedName("installation_id")
    String installationID;
    @SerializedName("manufacturer")
    String manufacturer;
    @SerializedName("build_number")
    String buildNumber;
    @SerializedName("model_number")
    String modelNumber;
    @SerializedName("os")
    String os;
    @SerializedName("os_api_version")
    Integer osApiVersion;
    @SerializedName("category")
    String category;
    @SerializedName("os_version")
    String osVersion;
    @SerializedName("device_id")
    String deviceID;
    @SerializedName("width")
    Integer width;
    @SerializedName("height")
    Integer height;
    @SerializedName("advertising_id")
    String advertisingID;
    /**
     * This field and deviceYearType are filled only from a MynacoListener context and otherwise
     * stay null.
     */
    @SerializedName("device_year")
    Integer deviceYear;
    @SerializedName("device_year_type")
    Integer deviceYearType;

    /**
     * installationID is assigned before the try block, so it survives a failure. Any exception
     * stops filling at the failing lookup, and every field after it stays null. For example, if
     * getAndroidId throws, deviceID, width, height, advertisingID and the year fields stay unset.
     * The exception is logged, not rethrown, so construction always completes.
     */
    public Device(Context context, String installationID) {

        MetaDataHelper sharedInstance = MetaDataHelper.getSharedInstance();
        this.installationID = installationID;
        try {
            this.manufacturer = sharedInstance.getDeviceManufacturer();
            this.buildNumber = sharedInstance.getDeviceBuild();
            this.modelNumber = sharedInstance.getDeviceModel();
            this.os = sharedInstance.getOperatingSystem();
            this.osApiVersion = sharedInstance.getOSApiVersion();
            this.category = sharedInstance.getDeviceCategory(context);
            this.osVersion = sharedInstance.getOSVersion();
            this.deviceID = sharedInstance.getAndroidId(context);
            this.width = sharedInstance.getDeviceWidth(context);
            this.height = sharedInstance.getDeviceHeight(context);
            this.advertisingID = sharedInstance.getGoogleAdvertisingId(context);

            // The cast is guarded by instanceof. MAEventBuilder passes the application context, so
            // this needs the Application object itself to implement MynacoListener.
            if (context instanceof MynacoListener) {
                MynacoListener listener = (MynacoListener) context;
                this.deviceYear = listener.getDeviceYear();
                this.deviceYearType = listener.getDeviceYearType();
            }

        } catch (Exception e) {
            Log.e("Device", e.getMessage(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with instanceof, so a subclass with the same field values counts as equal.
        if (!(o instanceof Device)) return false;
        Device device = (Device) o;
        return (Objects.equal(this.installationID, device.installationID))
                && (Objects.equal(this.manufacturer, device.manufacturer))
                && (Objects.equal(this.buildNumber, device.buildNumber))
                && (Objects.equal(this.modelNumber, device.modelNumber))
                && (Objects.equal(this.os, device.os))
                && (Objects.equal(this.osApiVersion, device.osApiVersion))
                && (Objects.equal(this.category, device.category))
                && (Objects.equal(this.osVersion, device.osVersion))
                && (Objects.equal(this.deviceID, device.deviceID))
                && (Objects.equal(this.width, device.width))
                && (Objects.equal(this.height, device.height))
                && (Objects.equal(this.advertisingID, device.advertisingID))
                && (Objects.equal(this.deviceYear, device.deviceYear))
                && (Objects.equal(this.deviceYearType, device.deviceYearType));
    }

    @Override
    public int hashCode() {
        return (Objects.hashCode(installationID, manufacturer, buildNumber, modelNumber,
                os, osApiVersion, category, osVersion, deviceID, width, height, advertisingID,
                deviceYear, deviceYearType));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(installationID)
                .addValue(manufacturer)
                .addValue(buildNumber)
                .addValue(modelNumber)
                .addValue(os)
                .addValue(osApiVersion)
                .addValue(category)
                .addValue(osVersion)
                .addValue(deviceID)
                .addValue(width)
                .addValue(height)
                .addValue(advertisingID)
                .addValue(deviceYear)
                .addValue(deviceYearType)
                .toString();
    }
}
