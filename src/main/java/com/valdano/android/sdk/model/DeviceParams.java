package com.valdano.android.sdk.model;

import com.google.gson.JsonElement;

import java.util.HashMap;

/**
 * The NPCI configuration for the UPI signer, passed on as the page sent it.
 */
public class DeviceParams extends HashMap<String, JsonElement> {
}
