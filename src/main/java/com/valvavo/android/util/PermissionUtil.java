/*
 * Reports a permission as granted whenever the feature flag is off; otherwise it asks
 * ContextCompat whether this app holds it.
 */
package com.valvavo.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.valvavo.android.animation.FeatureFlags;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permissionString) {
        if (!FeatureFlags.isEnabled())
            return true;

        return ContextCompat.checkSelfPermission(context, permissionString) == PackageManager.PERMISSION_GRANTED;
    }
}
