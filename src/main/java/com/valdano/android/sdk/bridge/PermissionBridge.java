/*
 * Handles runtime permission requests from the web view. seekPermission stores the ids of the
 * pending request and asks Android for the listed permissions; the host activity must pass the
 * framework's result to onRequestPermissionsResult, which builds a per-permission granted and
 * rationale list and sends it back through onBridgeCallBack. openSettingsPageForPermission opens
 * the system settings page for this app and sends no reply.
 */
package com.valdano.android.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.valdano.android.sdk.base.types.Permission;
import com.valdano.android.sdk.data.internal.model.EventPayload;
import com.valdano.android.sdk.data.internal.model.PermissionList;
import com.valdano.android.sdk.data.internal.model.PermissionRequest;
import com.valdano.android.sdk.data.internal.model.ResponseEnvelope;

import java.util.ArrayList;
import java.util.List;

public class PermissionBridge extends BaseBridgeHandler {

    private Activity activity;
    private BridgeCallback callback;
    private Gson gson;
    private String callbackId;
    private String requestId;

    public PermissionBridge(Activity activity, Gson gson, BridgeCallback callback) {
        this.activity = activity;
        this.gson = gson;
        this.callback = callback;
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {

        // One item per grantResults entry, read in parallel with permissions; an empty result
        // array, as Android gives for an interrupted request, sends an empty list.
        final List<PermissionRequest.PermissionItem> permissionsList = new ArrayList<>(permissions.length);

        for (int i = 0; i < grantResults.length; i++) {
            PermissionRequest.PermissionItem item = new PermissionRequest.PermissionItem();
            item.permission = Permission.fromManifestPermission(permissions[i]);
            item.granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            // Checked after the answer, so denied with no rationale can mean the user chose not to
            // be asked again.
            item.showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            permissionsList.add(item);
        }

        ResponseEnvelope responseEnvelope = new ResponseEnvelope();
        PermissionRequest payload = new PermissionRequest();
        payload.permissions = permissionsList;
        responseEnvelope.setData(payload);
        String text = gson.toJson(EventPayload.DEFAULT);
        // Uses the ids stored by the most recent seekPermission; a second request before the first
        // result overwrites them.
        callback.onBridgeCallBack(this.requestId, null, text, this.callbackId, gson.toJson(responseEnvelope, ResponseEnvelope.class));
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openSettingsPageForPermission(String requestId, String permissionsLists, String callbackId) {

        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void seekPermission(String requestId, String permissionsLists, String callbackId) {
        this.callbackId = requestId;
        this.requestId = callbackId;
        final List<String> androidManifestPermissions = gson.fromJson(permissionsLists, PermissionList.class).getPermissions();
        Permission.toManifestPermissions(androidManifestPermissions);
        // The framework result arrives in the activity's onRequestPermissionsResult with code
        // 1011, which must forward it here.
        ActivityCompat.requestPermissions(activity, androidManifestPermissions.toArray(new String[androidManifestPermissions.size()]), 1011);
    }

}
