/*
 * Computes the id once per instance and returns the cached value on later calls; synchronized
 * keeps two threads from computing it at the same time.
 */
package com.valdano.android.sdk.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * A stable id of this device for this app: SHA-256 of ANDROID_ID and the build fingerprint.
 */
public class DeviceFingerprint {

    private String fingerprint;

    public synchronized String getFingerprint(Context context) {
        if (fingerprint == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // When ANDROID_ID is null, the text null is hashed in its place.
                byte[] hash = MessageDigest.getInstance("SHA-256")
                        .digest((androidId + "|" + Build.FINGERPRINT).getBytes("UTF-8"));
                StringBuilder hex = new StringBuilder();
                for (byte b : hash) {
                    // Each byte becomes two lowercase hex digits, so the 32-byte hash gives 64
                    // characters.
                    hex.append(String.format("%02x", b & 0xff));
                }
                fingerprint = hex.toString();
            } catch (Exception e) {
                // Falls back to the raw ANDROID_ID, or the text null when there is none; this
                // shorter value is cached as well.
                fingerprint = String.valueOf(androidId);
            }
        }
        return fingerprint;
    }
}
