/*
 * Returns a DeviceLocation built from the newest cached fix across the enabled providers, or null;
 * it never asks for a fresh fix.
 */
package com.valdano.android.sdk.device;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known location when the app holds the location permission.
 */
public class LocationTracker {

    public DeviceLocation getLastLocation(Context context) {
        // Only fine location is checked; an app granted coarse location alone gets null.
        if (!PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the newest fix by time; for example, a fix at time 2000 wins over one at
                // 1000.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // A permission revoked during the loop is treated as having no location.
            return null;
        }
        return best == null ? null : new DeviceLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy());
    }
}
