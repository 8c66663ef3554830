/*
 * Maps the SDK's own permission names, which are the enum constant names, to Android Manifest
 * permission strings and back. fromName turns an SDK name into a constant, toManifestPermissions
 * rewrites a list of SDK names in place, and fromManifestPermission goes the other way from a
 * Manifest string to an SDK name. Any name with no match gives null, or is dropped from the list.
 */
package com.valdano.android.sdk.base.types;

import android.Manifest;

import java.util.List;

/**
 * Permissions used by the SDK, to be requested at the right time during integration.
 */
public enum Permission {
    RECEIVE_SMS(Manifest.permission.RECEIVE_SMS),
    SEND_SMS(Manifest.permission.SEND_SMS),
    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
    READ_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION);

    private final String permissionName;

    Permission(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionName() {
        return permissionName;
    }

    /**
     * Input is trimmed but matched case-sensitively: " SEND_SMS " gives SEND_SMS, while "send_sms"
     * gives null.
     */
    public static Permission fromName(String name) {
        if(name == null) return null;
        for(Permission permission : Permission.values()) {
            if(permission.name().equals(name.trim())) {
                return permission;
            }
        }
        return null;
    }

    /**
     * The list must be mutable, since it is rewritten in place. For example, ["READ_LOCATION",
     * "x", "SEND_SMS"] becomes [ACCESS_FINE_LOCATION's string, SEND_SMS's string].
     */
    public static void toManifestPermissions(List<String> permissions) {
        for(int i=0; i < permissions.size(); i++) {
            Permission permission = Permission.fromName(permissions.get(i));
            if(permission != null) {
                permissions.set(i, permission.getPermissionName());
            }else {
                // After a removal, later elements shift down by one; i-- makes the next pass check
                // the element that moved into slot i instead of skipping it.
                permissions.remove(i);
                i--;
            }
        }
    }

    /**
     * Matching is exact with no trimming, and the method returns the constant's name, such as
     * "READ_LOCATION", not the constant itself.
     */
    public static String fromManifestPermission(String manifestPermission) {
        if(manifestPermission == null) return null;
        for(Permission permission : Permission.values()) {
            if(permission.getPermissionName().equals(manifestPermission)) {
                return permission.name();
            }
        }
        return null;
    }
}
