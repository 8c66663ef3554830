/*
 * Builds the HTTP header maps sent with API calls, as HashMaps keyed by header name. The variants
 * differ in which token, caching and auth headers they add. All of them share the User-Agent and
 * the x-meta-app device descriptor from buildMetaHeaderValue. buildHeaders starts from
 * buildApiHeaders and overrides one value, so the order of put calls matters there.
 */
package com.valvavo.android.util;

import android.content.Context;
import android.os.Build;

import com.google.android.instantapps.InstantApps;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.storage.AppPreferences;

import java.util.HashMap;

public class CommonParams {

    public static HashMap<String, String> buildApiHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();

        headers.put("X-MYNTRA-KNUTH", "yes");
        // The access token is read fresh on each call, so a token refreshed in TokenStore is
        // picked up by the next request.
        headers.put("at", TokenStore.getInstance().getAccessToken());
        headers.put("clientid", AppConstants.analyticsAppId);
        headers.put("Accept", "application/json");
        headers.put("appname", "shopapp");

        if (InstantApps.isInstantApp(context)) {
            headers.put("instant", "1");
        }
        headers.put("User-Agent", AppHelper.buildUserAgent(context, ""));

        // The A/B test header is sent only when the stored preference is non-blank; the default is
        // an empty string.
        String abTestId = AppPreferences.getInstance().getStringOrDefault("ad_test_id_key", "");

        if (!StringHelper.isBlank(abTestId)) {
            headers.put("x-meta-abtest", abTestId);
        }

        headers.put("x-meta-app", buildMetaHeaderValue(context));
        return headers;
    }

    public static HashMap<String, String> buildHeaders(Context context, boolean isFlutter) {
        HashMap<String, String> headers = buildApiHeaders(context);
        // HashMap.put replaces the "yes" set by buildApiHeaders, so these headers always carry
        // "no".
        headers.put("X-MYNTRA-KNUTH", "no");

        // Tenant headers are merged in only when isFlutter is true; putAll would override any
        // same-named key already present.
        if (isFlutter) {
            headers.putAll(buildTenantHeaders());
        }

        return headers;
    }

    public static HashMap<String, String> buildNoCacheHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();

        headers.put("at", TokenStore.getInstance().getAccessToken());
        headers.put("Cache-Control", "no-cache");
        headers.put("Content-Type", "application/json");
        headers.put("User-Agent", AppHelper.buildUserAgent(context, ""));

        String abTestId = AppPreferences.getInstance().getStringOrDefault("ad_test_id_key", "");

        if (!StringHelper.isBlank(abTestId)) {
            headers.put("x-meta-abtest", abTestId);
        }

        headers.put("x-meta-app", buildMetaHeaderValue(context));
        return headers;
    }

    /**
     * Takes its context from Valvavo.getInstance() rather than a parameter and sends no access
     * token, unlike the methods above.
     */
    public static HashMap<String, String> buildDefaultHeaders() {
        Context context = Valvavo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("clientid", AppConstants.analyticsAppId);
        headers.put("appname", "shopapp");
        headers.put("cache-control", "no-cache");
        headers.put("authorization", "1");
        headers.put("User-Agent", AppHelper.buildUserAgent(context, ""));
        headers.put("x-meta-app", buildMetaHeaderValue(context));

        return headers;
    }

    public static HashMap<String, String> buildAuthHeaders() {
        Context context = Valvavo.getInstance();

        HashMap<String, String> headers = new HashMap<>();
        // The key is spelled "At" here and "at" elsewhere; HashMap keys are case-sensitive, so
        // these are separate entries.
        headers.put("At", TokenStore.getInstance().getAccessToken());

        // The refresh token header is added only when a non-blank refresh token is stored.
        if (!StringHelper.isBlank(TokenStore.getInstance().getRefreshToken())) {
            headers.put("Rt", TokenStore.getInstance().getRefreshToken());
        }

        headers.put("clientid", AppConstants.analyticsAppId);
        headers.put("appname", "shopapp");
        headers.put("authorization", "1");
        headers.put("cache-control", "no-cache");
        headers.put("User-Agent", AppHelper.buildUserAgent(context, ""));
        headers.put("x-meta-app", buildMetaHeaderValue(context));
        return headers;
    }

    public static HashMap<String, String> buildTenantHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("tenant-id", "shopapp");
        return headers;
    }

    public static String buildMetaHeaderValue(Context context) {
        StringBuilder header = new StringBuilder();
        // Produces a single semicolon-separated key=value string, such as
        // "deviceId=…;installationId=…;…;sdkVersion=34". The customerID pair appears only when a
        // user id is present, so the field count varies between signed-in and signed-out users.
        header.append("deviceId=").append(AppHelper.getAndroidId(context))
                .append(";installationId=").append(AppHelper.getUserToken(context))
                .append(";appFamily=").append("ShopappRetailAndroid")
                .append(";appVersion=").append(AppHelper.getAppVersionName(context))
                .append(";appBuildNumber=").append(AppHelper.getAppBuildNumberString(context))
                .append(";deviceCategory=").append("phone")
                .append(";osVersion=").append(Build.VERSION.RELEASE)
                .append(!StringHelper.isBlank(AppHelper.getUserId(context)) ? ";customerID=" + AppHelper.getUserId(context) : "")
                .append(";advertisingID=").append(AppHelper.getAdvertisingId(context))
                .append(";advertisingIDKeySpace=").append("GAID")
                .append(";sdkVersion=").append(Build.VERSION.SDK_INT);

        return header.toString();
    }
}
