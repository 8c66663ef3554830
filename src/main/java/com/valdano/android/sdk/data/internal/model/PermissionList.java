package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The page's seekPermission request: permission names of the page's own kind.
 */
public class PermissionList {
    @SerializedName("permissions")
    private List<String> permissions;

    public List<String> getPermissions() {
        return permissions;
    }
}
