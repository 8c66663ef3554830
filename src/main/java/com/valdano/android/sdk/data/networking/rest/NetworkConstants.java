/*
 * Holds HTTP client limits and header names. The API base URL is chosen once, in a static
 * initializer, from the network client's environmentType.
 */
package com.valdano.android.sdk.data.networking.rest;

import com.valdano.networkclient.NetworkClientConfig;

public class NetworkConstants {

    /**
     * Set only by the static block. environmentType values other than 1, 2 or 3 leave it null, and
     * both URL getters then throw NullPointerException.
     */
    private static Environment environment;

    public static final long CONNECTION_TIMEOUT_SEC = 45;
    public static final int MAX_IDLE_CONNECTIONS = 2;
    public static final long MAX_KEEP_ALIVE = 60;


    public static final String KEY_SOURCE_HEADER = "X-SOURCE";
    public static final String KEY_SOURCE_HEADER_VALUE = "examplepay_android_sdk";

    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_CONTENT_TYPE_VALUE = "application/json";
    public static final String KEY_X_VERIFY = "X-VERIFY";

    // The network client's build type: 1 = production, 2 = stage, 3 = UAT
    static {
        switch (NetworkClientConfig.environmentType) {
            case 1:
                environment = Environment.PRODUCTION;
                break;
            case 2:
                environment = Environment.STAGE;
                break;
            case 3:
                environment = Environment.UAT;
                break;
        }
    }


    public static String getApiBaseUrl() {
        return environment.baseUrl;
    }

    public static String getApiBaseUrlWithVersion() {
        return environment.baseUrlWithVersion;
    }

    /**
     * Private, so callers reach the URLs only through the two static getters.
     */
    private enum Environment {
        STAGE("https://stg.gateway.example/", 1),
        UAT("https://uat.gateway.example", 1),
        PRODUCTION("https://uat.gateway.example", 1);

        public final String baseUrlWithVersion;
        public final String baseUrl;

        /**
         * baseUrlWithVersion appends "/v", the version and "/" to baseUrl without trimming a
         * trailing slash; version 1 gives the suffix "/v1/".
         */
        Environment(String baseUrl, int version) {
            baseUrlWithVersion = baseUrl + "/v" + version + "/";
            this.baseUrl = baseUrl;
        }
    }
}
