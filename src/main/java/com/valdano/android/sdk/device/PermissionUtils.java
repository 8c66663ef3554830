package com.valdano.android.sdk.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.valdano.android.sdk.base.types.Permission;

/**
 * Permission checks for the bridges.
 */
public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The error sent to the page when a permission is denied, e.g. "READ_SMS_PERMISSION_DENIED".
     */
    public static String getPermissionErrorKey(String manifestPermission) {
        return Permission.fromManifestPermission(manifestPermission) + "_PERMISSION_DENIED";
    }
}
