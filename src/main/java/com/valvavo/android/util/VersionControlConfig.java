/*
 * Supplies the switch library with what it needs to fetch the version control feed. That is the
 * URL template, values for its placeholders, a SharedPreferences store named after the feed, and
 * an instant-app change to the final URL. No local data has to be loaded, so readiness is reported
 * at once.
 */
package com.valvavo.android.util;

import android.content.Context;

import com.google.android.instantapps.InstantApps;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.AppConstants;
import com.valvavo.switchmanager.SwitchConstants;
import com.valvavo.switchmanager.SwitchDataProvider;
import com.valvavo.switchmanager.SwitchManager;
import com.valvavo.switchmanager.config.RemoteConfig;
import com.valvavo.switchmanager.storage.SharedPrefsStorage;
import com.valvavo.switchmanager.storage.SwitchStorage;

import java.util.HashMap;

/**
 * Switch provider for the "versioncontrol" feed, which tells whether this app version must or
 * should be updated (forceUpdate, softUpdate, message). The version sent is the version code.
 */
public class VersionControlConfig implements SwitchDataProvider {

    @Override
    public HashMap<String, Object> getUrlFormationMap(Context context) {
        HashMap<String, Object> urlFormationMap = new HashMap<>();
        urlFormationMap.put(SwitchConstants.APP_VERSION_PLACEHOLDER, Valvavo.getVersionCode(context));
        urlFormationMap.put(SwitchConstants.PLATFORM_PLACEHOLDER, "android");
        return urlFormationMap;
    }

    @Override
    public SwitchStorage getStorage(Context context) {
        return new SharedPrefsStorage(context, "versioncontrol");
    }

    @Override
    public String getSwitchUrl(Context context) {
        // Built from the secure API base, the switch path prefix and the remote-config path, whose
        // fallback is "/versioncontrol/{platform}/{app_v}"; with the default prefix the URL ends
        // in "/switch/versioncontrol/{platform}/{app_v}".
        return AppConstants.secureApiBaseUrl + AppUtils.getApiPathPrefix()
                + RemoteConfig.getUrl("versioncontrol_", "/versioncontrol/{platform}/{app_v}");
    }

    @Override
    public void populateData(Context context, SwitchManager.SwitchReadyCallback callback) {
        if (callback != null) {
            // Nothing is loaded first, and a null callback is tolerated.
            callback.onReady();
        }
    }

    @Override
    public String onFormatUrl(Context context, String url) {
        if (InstantApps.isInstantApp(context)) {
            // Instant apps get a trailing "instant" segment on the formatted URL; installed apps
            // keep the URL unchanged.
            url = AppUtils.appendPathSegments(url, new String[]{"instant"});
        }
        return url;
    }
}
