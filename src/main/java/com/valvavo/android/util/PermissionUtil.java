package com.valvavo.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valvavo.android.animation.FeatureFlags;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permissionString) {
        // With the flag off, every permission counts as granted.
        if (!FeatureFlags.isEnabled())
            return true;

        return android.support.v4.content.b_2.b(context, permissionString) == PackageManager.PERMISSION_GRANTED;
    }
}
