/*
 * Registers and updates this device's installation record on a server. It builds a JSON
 * description of the device and app, sends it to the listener's base text followed by
 * /magasin/installation/ and the installation id, and remembers the last body that succeeded under
 * "STORED_DATA" so an unchanged body is not sent again. start saves the config, fires the beacon,
 * schedules the recurring update job and, the first time only, POSTs. Later updates use PUT,
 * either asynchronously through sendInstallation after resolving the advertising id, or blocking
 * through syncStoredInstallation from the background job. The config and advertising id are static
 * state shared by every request path.
 */
package com.valvavo.beacon;

import android.content.Context;
import android.os.Build;

import util.PreferenceStore;
import util.StringUtils2;

import com.google.gson.Gson;
import com.valvavo.callback.ResultCallback2;
import com.valvavo.network2.ApiCallback;
import com.valvavo.network2.HttpClient;
import com.valvavo.notification.PushNotificationManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class InstallationManager {

    /**
     * Starts as a fresh config whose enabled flag is false, so syncInstallation and
     * syncStoredInstallation send nothing until saveConfig replaces it; saveConfig is the one
     * place that assigns it.
     */
    private static BeaconConfig cachedConfig = new BeaconConfig();
    /**
     * Copied into each installation body by buildInstallationJson; it stays empty until read from
     * preferences or from DeviceInfo.
     */
    private static String advertisingId = "";

    public static void start(BeaconConfig config, Context context) {
        // Saving first means the beacon headers, which reload the config from preferences, and the
        // scheduled job both see this config.
        saveConfig(config, context);
        UpdateDataJobService.sendBeacon(context, config);
        UpdateDataJobService.scheduleUpdate(context, true);
        if (!PreferenceStore.getInstance(context).getBoolean("isFirstMagasinHitDone", false)) {
            sendInstallation(config, context, HttpClient.HttpMethod.POST, null);
            // The flag is written right after the request is handed off, without waiting for its
            // result, so later starts never repeat the POST.
            PreferenceStore.getInstance(context).putBoolean("isFirstMagasinHitDone", true);
        }
    }

    public static void saveConfig(BeaconConfig config, Context context) {
        cachedConfig = config;
        PreferenceStore.getInstance(context).putString("config_key", new Gson().toJson(config));
    }

    public static void updateInstallation(BeaconConfig config, Context context) {
        // Sends without a callback, so the outcome is not reported anywhere.
        if (config.isEnabled())
            sendInstallation(config, context, HttpClient.HttpMethod.PUT, null);
    }

    public static void syncInstallation(Context context, ResultCallback2 callback) {
        // A disabled config reports success with a null response, which lets a waiting job finish.
        if (cachedConfig.isEnabled())
            sendInstallation(cachedConfig, context, HttpClient.HttpMethod.PUT, callback);
        else if (callback != null)
            callback.onSuccess("installation", null);
    }

    private static void sendInstallation(final BeaconConfig config, final Context context, final HttpClient.HttpMethod method, final ResultCallback2 callback) {
        if (config.isEnabled()) {
            final PreferenceStore preferences = PreferenceStore.getInstance(context);
            final String oldJson = preferences.getString("STORED_DATA");
            final String newJson = buildInstallationJson(config, context);
            if (!StringUtils2.areEqual(oldJson, newJson)) {
                // A caller callback is told the result of the request once it ends.
                fetchAdvertisingId(context, new ResultCallback2() {
                    @Override
                    public void onSuccess(String key, Object values) {
                        final HttpClient.RequestBuilder builder = buildRequest(config, newJson, method);
                        HttpClient.getDefaultInstance().execute(builder, new ApiCallback() {
                            @Override
                            public void onSuccess(Object response, HashMap<String, String> headers) {
                                // Recording the body only here, after a successful response, means
                                // a failed request leaves the old body stored and the next call
                                // sends again.
                                PreferenceStore.getInstance(context).putString("STORED_DATA", newJson);
                                if (callback != null)
                                    callback.onSuccess("installation", response);
                            }

                            @Override
                            public void onError(int responseCode, String errorMessage) {
                                if (callback != null)
                                    callback.onError("installation", responseCode, errorMessage);
                            }
                        });
                    }

                    @Override
                    public void onError(String key, Object values, String message) {
                    }
                });
            } else if (callback != null) {
                // Nothing changed, so the stored installation is up to date.
                callback.onSuccess("installation", null);
            }
        }
    }

    /**
     * Blocking variant for a background thread: it uses executeSync and the cached config,
     * resolves the advertising id without a callback, and reports nothing back. An IOException
     * leaves STORED_DATA unchanged, so the next run sends again.
     */
    static void syncStoredInstallation(Context context) {
        if (cachedConfig.isEnabled()) {
            final String oldJson = PreferenceStore.getInstance(context).getString("STORED_DATA");
            final String newJson = buildInstallationJson(cachedConfig, context);
            if (!StringUtils2.areEqual(oldJson, newJson)) {
                advertisingId = PreferenceStore.getInstance(context).getString("advertisingId");
                if (StringUtils2.isEmpty(advertisingId)) {
                    advertisingId = DeviceInfo.getAdvertisingId(context);
                }
                final HttpClient.RequestBuilder builder = buildRequest(cachedConfig, newJson, HttpClient.HttpMethod.PUT);
                try {
                    HttpClient.getDefaultInstance().executeSync(builder);
                    PreferenceStore.getInstance(context).putString("STORED_DATA", newJson);
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Prefers the id stored in preferences and asks DeviceInfo only when it is empty; every path,
     * including a failed lookup, ends in callback.onSuccess, so the installation request goes
     * ahead either way.
     */
    private static void fetchAdvertisingId(final Context context, final ResultCallback2 callback) {
        advertisingId = PreferenceStore.getInstance(context).getString("advertisingId");
        if (StringUtils2.isEmpty(advertisingId)) {
            DeviceInfo.requestAdvertisingId(context, new ResultCallback2() {
                @Override
                public void onSuccess(String key, Object values) {
                    // A non-string result stores no id; the flow continues as without one.
                    if (values instanceof String) {
                        advertisingId = (String) values;
                        PreferenceStore.getInstance(context).putString("advertisingId", advertisingId);
                    }
                    callback.onSuccess(key, values);
                }

                @Override
                public void onError(String key, Object values, String message) {
                    callback.onSuccess(key, values);
                }
            });
        } else {
            callback.onSuccess("", advertisingId);
        }
    }

    private static HttpClient.RequestBuilder buildRequest(BeaconConfig config, String body, HttpClient.HttpMethod method) {
        // With installation id "abc" the URL is the listener's text followed by
        // "/magasin/installation/abc".
        String url = PushNotificationManager.getInstance().getListener().getText() + "/magasin/installation/" + config.getInstallationId();
        final HttpClient.RequestBuilder builder = new HttpClient.RequestBuilder(url).setHeaders(buildHeaders(config)).setMethod(method);
        builder.setBody(body);
        return builder;
    }

    /**
     * The returned string is both the request body and the value compared with STORED_DATA, so any
     * field that differs between calls triggers a send. JSONObject.put drops a key whose value is
     * null, so unset config fields are simply absent, and userId is added only when non-empty.
     */
    private static String buildInstallationJson(BeaconConfig config, Context context) {
        JSONObject json = new JSONObject();
        try {
            String timeZone = TimeZone.getDefault().getID();
            json.put("deviceId", DeviceInfo.getDeviceId(context));
            json.put("OSVersion", DeviceInfo.getOsVersion());
            json.put("appIdentifier", DeviceInfo.getAppIdentifier(context)) ;
            json.put("appName", DeviceInfo.getAppName(context));
            json.put("appVersion", DeviceInfo.getAppVersion(context));
            json.put("appBuildNumber", DeviceInfo.getAppBuildNumber(context));
            json.put("createdAt", "");
            json.put("updatedAt", "");
            json.put("deviceName", Build.DEVICE + " " + Build.MODEL);
            json.put("deviceManufacturer", Build.MANUFACTURER);
            json.put("deviceToken", DeviceInfo.getDeviceToken(context));
            json.put("deviceTokenLastModified", "");
            json.put("advertisingId", advertisingId);
            json.put("limitAdTracking", DeviceInfo.isLimitAdTracking());
            json.put("notificationsDisabled", DeviceInfo.areNotificationsDisabled());
            json.put("parseInstallationId", "");
            json.put("installationId", config.getInstallationId());
            json.put("isRooted", DeviceInfo.isRooted());
            json.put("preBurn", "false");
            json.put("pushType", "fcm");
            json.put("deviceType", "android");
            json.put("deviceScreenResolution", DeviceInfo.getScreenResolution(context));
            json.put("timeZone", timeZone);
            json.put("deviceTimeZone", timeZone);
            json.put("userAgentString", "");
            json.put("deviceBuildNumber", Build.FINGERPRINT);
            json.put("accountsLoggedInFrom", config.getLoggedInAccounts());
            json.put("clientVersion", config.getClientVersion());
            json.put("mobileNumber", config.getMobileNumber());
            json.put("gcmSenderId", config.getGcmSenderId());
            json.put("deviceAccounts", config.getLoggedInAccounts());
            if (!StringUtils2.isEmpty(config.getUserId())) {
                json.put("userId", config.getUserId());
            }
        } catch (Exception ex) {

        }
        // An exception part way through leaves the fields put so far, and that partial object is
        // still returned.
        return json.toString();
    }

    static BeaconConfig loadConfig(Context context) {
        // Returns null when no config has been saved, so callers must check; Gson rebuilds every
        // stored field, including those without getters.
        String configString = PreferenceStore.getInstance(context).getStringOrDefault("config_key", null);
        return configString != null ? new Gson().fromJson(configString, BeaconConfig.class) : null;
    }

    private static HashMap<String, String> buildHeaders(BeaconConfig config) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Cache-Control", "no-cache");
        headers.put("x-magasin-key", config.getMagasinKey());
        return headers;
    }
}
