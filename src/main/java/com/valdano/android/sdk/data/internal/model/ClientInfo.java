/*
 * Holds device build strings and boolean check results, all fixed by the one constructor. Gson
 * writes them out under keys equal to the field names. Nothing in this class reads the fields back
 * or works out the flags, so every value is exactly what the caller passed.
 */
package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Build details and integrity checks of the device.
 */
public class ClientInfo {
    /**
     * The first seven fields are build strings stored as passed, and none is checked for null.
     * Gson leaves null fields out of the JSON by default.
     */
    @SerializedName("product") private String product;
    @SerializedName("manufacturer") private String manufacturer;
    @SerializedName("brand") private String brand;
    @SerializedName("device") private String device;
    @SerializedName("model") private String model;
    @SerializedName("hardware") private String hardware;
    @SerializedName("fingerprint") private String fingerprint;
    /**
     * From here on each field is a flag supplied by the caller. As primitives, the flags are
     * always written as true or false, even when a string field above is null.
     */
    @SerializedName("suFile") private boolean suFile;
    @SerializedName("busyBox") private boolean busyBox;
    @SerializedName("systemRw") private boolean systemRw;
    @SerializedName("emulatorDriver") private boolean emulatorDriver;
    @SerializedName("testKeys") private boolean testKeys;
    @SerializedName("rootManager") private boolean rootManager;
    @SerializedName("hooked") private boolean hooked;
    @SerializedName("debuggerAttached") private boolean debuggerAttached;
    @SerializedName("tracerAttached") private boolean tracerAttached;

    public ClientInfo(String product, String manufacturer, String brand, String device, String model,
                      String hardware, String fingerprint, boolean suFile, boolean busyBox,
                      boolean systemRw, boolean emulatorDriver, boolean testKeys, boolean rootManager,
                      boolean hooked, boolean debuggerAttached, boolean tracerAttached) {
        // Arguments match by position only: seven strings, then nine booleans. The compiler
        // accepts any order among values of one type, so callers must follow the parameter list
        // exactly.
        this.product = product;
        this.manufacturer = manufacturer;
        this.brand = brand;
        this.device = device;
        this.model = model;
        this.hardware = hardware;
        this.fingerprint = fingerprint;
        this.suFile = suFile;
        this.busyBox = busyBox;
        this.systemRw = systemRw;
        this.emulatorDriver = emulatorDriver;
        this.testKeys = testKeys;
        this.rootManager = rootManager;
        this.hooked = hooked;
        this.debuggerAttached = debuggerAttached;
        this.tracerAttached = tracerAttached;
    }
}
