/*
 * Gson model for a list of PermissionItem entries, each holding a permission name and two flags.
 */
package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to a permission request: each permission with its outcome.
 */
public class PermissionRequest {
    @SerializedName("permissions")
    public List<PermissionItem> permissions;

    public static class PermissionItem {
        @SerializedName("permission")
        public String permission;
        /**
         * Booleans default to false when a key is missing, so an absent granted reads as not
         * granted.
         */
        @SerializedName("granted")
        public boolean granted;
        @SerializedName("showRationale")
        public boolean showRationale;
    }
}
