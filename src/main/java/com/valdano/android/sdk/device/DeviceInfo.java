/*
 * Reads each value from the platform on every call; only the device fingerprint is cached, inside
 * DeviceFingerprint. The IMEI and ICCID getters first check READ_PHONE_STATE and also catch a
 * SecurityException, returning null on either failure, while collectCellInfo checks no permission.
 * Location comes from LocationTracker, and the short device id is cut from the cached fingerprint.
 */
package com.valdano.android.sdk.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Device, network and app details for the request headers, the SDK context of a debit and the
 * page's device queries. Values guarded by a permission are null without it.
 */
public class DeviceInfo {

    private DeviceFingerprint deviceFingerprint;
    private LocationTracker locationTracker;
    private Context context;
    private Gson gson;

    public DeviceInfo(DeviceFingerprint deviceFingerprint, LocationTracker locationTracker, Context context, Gson gson) {
        this.deviceFingerprint = deviceFingerprint;
        this.locationTracker = locationTracker;
        // The application context is kept so that an activity passed in is not held for the life
        // of this object.
        this.context = context.getApplicationContext();
        this.gson = gson;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        // Null without READ_PHONE_STATE or without a telephony service.
        if (!PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE) || telephony() == null) {
            return null;
        }
        try {
            // API 26 and up use getImei; older versions use getDeviceId.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephony().getImei() : telephony().getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIccid() {
        if (!PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE) || telephony() == null) {
            return null;
        }
        try {
            return telephony().getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * WIFI, MOBILE (with its subtype), or NONE when offline.
     */
    public String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // For example, type MOBILE with subtype LTE gives MOBILE_LTE, and WIFI with an empty
        // subtype gives WIFI.
        return info.getSubtypeName() == null || info.getSubtypeName().isEmpty()
               ? info.getTypeName() : info.getTypeName() + "_" + info.getSubtypeName();
    }

    public ApiResult collectCellInfo() {
        // No permission is checked here, unlike the getters above; the result is null only when
        // there is no telephony service.
        TelephonyManager telephonyManager = telephony();
        if (telephonyManager == null) {
            return null;
        }
        ApiResult result = new ApiResult();
        result.operator = telephonyManager.getNetworkOperator();
        result.operatorName = telephonyManager.getNetworkOperatorName();
        result.simOperator = telephonyManager.getSimOperator();
        return result;
    }

    public DeviceLocation getLocation() {
        // Null when the fine-location permission is missing or no enabled provider has a fix.
        return locationTracker.getLastLocation(context);
    }

    public String getDeviceFingerprint() {
        return deviceFingerprint.getFingerprint(context);
    }

    /**
     * The first 16 characters of the device fingerprint; the device id the UPI signer knows.
     */
    public String getShortDeviceId() {
        String id = getDeviceFingerprint();
        // A 64-character hex fingerprint keeps its first 16 characters; a shorter fallback id is
        // returned whole.
        return id.length() > 16 ? id.substring(0, 16) : id;
    }

    public String getAppPackageName() {
        return context.getPackageName();
    }

    /**
     * Uses the context passed in, not the stored application context.
     */
    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    public String getAppVersionName() {
        try {
            // Null when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getDevice() {
        return Build.DEVICE;
    }

    public String getHardware() {
        return Build.HARDWARE;
    }

    public String getProduct() {
        return Build.PRODUCT;
    }

    public String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    public String getOsName() {
        // For example, release 9 gives "Android 9".
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getPlatformType() {
        return "ANDROID";
    }

    /**
     * What the device can do for a UPI payment: telephony (SMS binding) and NFC.
     */
    public String getCapability() {
        PackageManager pm = context.getPackageManager();
        boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        // Telephony and NFC give TELEPHONY,NFC; NFC alone gives NFC; neither gives an empty
        // string.
        return (hasTelephony ? "TELEPHONY" : "")
                + (pm.hasSystemFeature(PackageManager.FEATURE_NFC) ? (hasTelephony ? ",NFC" : "NFC") : "");
    }

    /**
     * Operator details of the serving cell network.
     */
    public static class ApiResult implements Serializable {
        /**
         * Values as TelephonyManager reports them; operator and simOperator are numeric MCC+MNC
         * codes.
         */
        @SerializedName("operator")
        public String operator;
        @SerializedName("operatorName")
        public String operatorName;
        @SerializedName("simOperator")
        public String simOperator;
    }
}
