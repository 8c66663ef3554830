/*
 * Provides the SwitchDataProvider hooks for the "promotional-messages" switch data, which
 * OnboardingCardSource reads for its welcome cards. getStorage registers "sale_timer_details" as
 * raw JSON and "user_onboarding_data" as WelcomeCard objects. The URL map and instant-app rule
 * match MobileAppsConfig. Unlike MobileAppsConfig, populateData loads no bundled data and only
 * signals readiness.
 */
package com.valvavo.android.util;

import android.content.Context;
import android.os.Build;

import com.google.android.instantapps.InstantApps;
import com.valvavo.android.config.AppConstants;
import com.valvavo.beacon.DeviceInfo;
import com.valvavo.android.parser.ResponseHandlers.RawJsonHandler;
import com.valvavo.lib.useronboarding.cardstackview.WelcomeCard;
import com.valvavo.switchmanager.SwitchConstants;
import com.valvavo.switchmanager.SwitchDataProvider;
import com.valvavo.switchmanager.SwitchManager;
import com.valvavo.switchmanager.config.RemoteConfig;
import com.valvavo.switchmanager.storage.SharedPrefsStorage;
import com.valvavo.switchmanager.storage.SwitchStorage;

import java.net.URLEncoder;
import java.util.HashMap;

public class PromotionalMessagesConfig implements SwitchDataProvider {

    public static SwitchStorage getPromotionalStorage() {
        return SwitchManager.getStorage("promotional-messages");
    }

    @Override
    public HashMap<String, Object> getUrlFormationMap(Context context) {
        HashMap<String, Object> urlFormationMap = new HashMap<>();
        urlFormationMap.put(SwitchConstants.OS_VERSION_PLACEHOLDER, Build.VERSION.SDK_INT);
        urlFormationMap.put(SwitchConstants.APP_VERSION_PLACEHOLDER, AppUtils.getAppVersion(context));
        urlFormationMap.put(SwitchConstants.LOGGED_IN_PLACEHOLDER, AppUtils.isLoggedIn(context));
        // The device model is URL-encoded because it goes into the request URL.
        urlFormationMap.put(SwitchConstants.DEVICE_MODEL_PLACEHOLDER, URLEncoder.encode(AppUtils.getDeviceModel()));
        urlFormationMap.put(SwitchConstants.ROOTED_PLACEHOLDER, DeviceInfo.isRooted());
        urlFormationMap.put(SwitchConstants.PLATFORM_PLACEHOLDER, "android");
        return urlFormationMap;
    }

    @Override
    public SwitchStorage getStorage(Context context) {
        // The preferences file uses the same name as the switch, unlike MobileAppsConfig, which
        // uses "SWITCH_PREFS".
        SharedPrefsStorage storage = new SharedPrefsStorage(context, "promotional-messages");
        storage.registerParser("sale_timer_details", new RawJsonHandler());
        storage.registerClass("user_onboarding_data", WelcomeCard.class);
        return storage;
    }

    @Override
    public String getSwitchUrl(Context context) {
        // The path is looked up under "promotional-messages_", with a fallback path that has no
        // placeholders and no generic "" lookup.
        return AppConstants.secureApiBaseUrl + AppUtils.getApiPathPrefix() + RemoteConfig.getUrl("promotional-messages_", "/promotional-messages");
    }

    public static int getCacheDurationMillis() {
        // The interval is in minutes, tried under "promotional-messages", then the generic entry,
        // then 5, so the default is 300000 ms.
        return RemoteConfig.getInterval("promotional-messages", RemoteConfig.getInterval("", 5)) * 60 * 1000;
    }

    @Override
    public void populateData(final Context context, final SwitchManager.SwitchReadyCallback callback)
    {
        // There is no bundled resource for this switch, so the optional callback is called right
        // away on the caller's thread.
        if (callback != null) {
            callback.onReady();
        }
    }

    @Override
    public String onFormatUrl(Context context, String url) {
        // Inside an instant app, the "instant" path segment is appended, as in MobileAppsConfig.
        if (InstantApps.isInstantApp(context)) {
            url = AppUtils.appendPathSegments(url, new String[]{"instant"});
        }

        return url;
    }

}
