/*
 * Holds the header names and fixed values used on requests and decides which server the SDK talks
 * to. A process-wide current environment is set at class load from the device's API level and can
 * be changed with useServer. That environment supplies both a plain base URL and a versioned one.
 * Outside PRODUCTION, a host saved in private SharedPreferences, or else the one passed to
 * useServer, overrides the environment's URL, with separate keys for the API host and the web-view
 * host. The getters read this state on every call, so callers that look up URLs per request follow
 * changes at once.
 */
package com.valdano.android.sdk.data.rest;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class NetworkConstants {

    public static final String LOCAL_HOST = "172.17.58.238:8080";
    public static final String STAGE_HOST = "mercury-stg.pay.example";
    private static final String UAT_HOST = "mercury-uat.pay.example";
    private static final String TX_HOST = "mercury-tx.pay.example";
    public static final String PRODUCTION_HOST_T1 = "mercury-t1.pay.example";
    public static final String PRODUCTION_HOST = "mercury-t2.pay.example";
    /**
     * Used both in each environment's versioned URL and when a saved host is turned into a
     * versioned one, so changing it moves both to the same path.
     */
    private static final int API_VERSION = 3;
    public static final String HTTPS = "https://";
    public static final String HTTP = "http://";
    public static final String JAVASCRIPT = "javascript";

    public static final String KEY_SOURCE_HEADER = "X-CHANNEL-ID";
    public static final String KEY_SOURCE_HEADER_VALUE = "phonepe_android_sdk";

    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_CONTENT_TYPE_VALUE = "application/json";

    public static final String KEY_DEVICE_ID = "X-DEVICE-ID";
    public static final String KEY_DEVICE_UPI_ID = "X-DEVICE-UPI-ID";
    public static final String KEY_X_VERIFY ="X-VERIFY";
    public static final String KEY_MERCHANT_APP_ID = "X-MERCHANT-APP-ID";
    public static final String KEY_APP_ID = "X-APP-ID";
    public static final String KEY_DEVICE_MANUFACTURER = "X-DEVICE-MANUFACTURER";
    public static final String KEY_DEVICE_MODEL = "X-DEVICE-MODEL";
    public static final String KEY_OS_VERSION = "X-OS-VERSION";
    public static final String KEY_APP_VERSION = "X-APP-VERSION";
    public static final String KEY_SOURCE_VERSION = "X-SOURCE-VERSION";
    public static final String KEY_NPCI_LIBRARY_VERSION = "X-NPCI-LIBRARY-VERSION";

    public static final int MAX_IDLE_CONNECTIONS = 2;
    public static final long MAX_KEEP_ALIVE = 60;
    public static final long CONNECTION_TIMEOUT_SEC = 45;
    public static final String PHONEPE_COM = "pay.example";
    /**
     * API levels above KITKAT (19) start on PRODUCTION; KITKAT and older start on PRODUCTION_T1.
     * PRODUCTION_T1 is not PRODUCTION, so saved hosts still apply there.
     */
    private static Environment2 SERVER = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? Environment2.PRODUCTION : Environment2.PRODUCTION_T1 ;

    private enum Environment2 {
        LOCAL (HTTP, LOCAL_HOST, API_VERSION),
        STAGE (HTTPS, STAGE_HOST, API_VERSION),
        UAT (HTTPS, UAT_HOST, API_VERSION),
        TX (HTTPS, TX_HOST, API_VERSION),
        PRODUCTION_T1 (HTTPS, PRODUCTION_HOST_T1, API_VERSION),
        PRODUCTION (HTTPS, PRODUCTION_HOST, API_VERSION);

        public final String baseUrl;
        public final String host;
        public final String versionedUrl;

        public final String protocol;

        Environment2(String protocol, String host, int version) {
            this.protocol = protocol;
            // versionedUrl ends in a slash, as in protocol + host + "/v3/", while baseUrl has no
            // trailing slash or path.
            this.versionedUrl = protocol + host + "/v" + version + "/";
            this.baseUrl = protocol + host;
            this.host = host;
        }
    }


    /**
     * Set from SERVER at class load and updated by useServer alongside it.
     */
    public static String BASE_HOST = SERVER.host;



    /**
     * Both keys live in the same private preferences file that every getter and saver opens.
     */
    private static String KEY_IP = "pp_key_ip";
    private static String KEY_WEB_VIEW_URL = "pp_key_web_url";

    /**
     * Base URL given with useServer; replaces the environment's own host when nothing was saved.
     */
    private static String serverUrl;

    /**
     * The host saved by saveIP (a whole base URL such as "http://127.0.0.1:8080"), else the one
     * given to useServer, or null. It is honoured only outside PRODUCTION.
     */
    public static String getIP(Context context) {
        // A null context skips storage, leaving only serverUrl.
        String ip = context == null ? null
                : context.getSharedPreferences("phonepe_thin_sdk_data_config", Context.MODE_PRIVATE)
                         .getString(KEY_IP, null);
        return ip != null ? ip : serverUrl;
    }

    /**
     * Chooses the environment by name (LOCAL, STAGE, UAT, TX, PRODUCTION_T1, PRODUCTION; an
     * unknown name keeps the current one) and the base URL that serves its API and pages (null
     * for the environment's own host).
     */
    public static void useServer(String environment, String baseUrl) {
        // Names are matched case-sensitively against the constants; a null or unmatched name
        // leaves SERVER and BASE_HOST as they were.
        for (Environment2 e : Environment2.values()) {
            if (e.name().equals(environment)) {
                SERVER = e;
                BASE_HOST = e.host;
            }
        }
        // serverUrl is replaced even when no name matched, and passing null clears it.
        serverUrl = baseUrl;
    }

    public static void saveIP(Context context, String ip) {
        if (context == null) {
            return;
        }
        // An empty string is stored as null, and putString with null removes the key, so getIP
        // then falls back to serverUrl.
        if (ip == null || TextUtils.isEmpty(ip)) {
            ip = null;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getIP already sees the new value.
        context.getSharedPreferences("phonepe_thin_sdk_data_config", Context.MODE_PRIVATE)
               .edit()
               .putString(KEY_IP, ip)
               .apply();
    }

    public static String getWebViewUrl(Context context) {
        // Same precedence as getIP, using the web-view key: a saved URL wins over serverUrl.
        String url = context == null ? null
                : context.getSharedPreferences("phonepe_thin_sdk_data_config", Context.MODE_PRIVATE)
                         .getString(KEY_WEB_VIEW_URL, null);
        return url != null ? url : serverUrl;
    }

    public static void saveWebviewUrl(Context context, String webUrl) {
        if (context == null) {
            return;
        }
        // As in saveIP, an empty value removes the key.
        if (webUrl == null || TextUtils.isEmpty(webUrl)) {
            webUrl = null;
        }
        context.getSharedPreferences("phonepe_thin_sdk_data_config", Context.MODE_PRIVATE)
               .edit()
               .putString(KEY_WEB_VIEW_URL, webUrl)
               .apply();
    }


    public static String getApiBaseUrl(Context context) {
        String IP = NetworkConstants.getIP(context);
        if (!SERVER.equals(Environment2.PRODUCTION)) {
            if (IP != null && !TextUtils.isEmpty(IP)) {
                return IP;
            }
        }
        return SERVER.baseUrl;
    }

    /**
     * Same selection as getApiBaseUrl.
     */
    public static String getApiBaseUrlForMercury(Context context) {
        String IP = NetworkConstants.getIP(context);
        if (!SERVER.equals(Environment2.PRODUCTION)) {
            if (IP != null && !TextUtils.isEmpty(IP)) {
                return IP;
            }
        }
        return SERVER.baseUrl;
    }

    public static String getApiBaseUrlWithVersion(Context context) {
        String IP = NetworkConstants.getIP(context);
        if (SERVER.equals(Environment2.PRODUCTION)) {
            return SERVER.versionedUrl;
        }
        if (IP != null && !TextUtils.isEmpty(IP)) {
            return IP + "/v" + API_VERSION + "/";
        }
        return SERVER.versionedUrl;
    }

    public static String getApiBaseUrlWithVersionForMercury(Context context) {
        SERVER.equals(Environment2.PRODUCTION);
        // Saved and given hosts are not consulted, so the result depends only on the current
        // environment.
        return SERVER.versionedUrl;
    }

    /**
     * Reads the web-view key rather than the API one, so the page host can differ from the API
     * host, though both fall back to the same serverUrl.
     */
    public static String getApiBaseWebUrl(Context context) {
        String URL = NetworkConstants.getWebViewUrl(context);
        if (!SERVER.equals(Environment2.PRODUCTION)) {
            if (URL != null && !TextUtils.isEmpty(URL)) {
                return URL;
            }
        }
        return SERVER.baseUrl;
    }
}
