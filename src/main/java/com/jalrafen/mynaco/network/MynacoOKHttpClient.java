/*
 * Builds OkHttp clients that gzip requests through an interceptor and use 30-second connect, read
 * and write timeouts, unless the caller passes its own builder.
 */
package com.jalrafen.mynaco.network;

import com.jalrafen.mynaco.network.interceptors.GzipRequestInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MynacoOKHttpClient {

    /**
     * toSeconds on a value already in seconds returns 30 unchanged, and the builder below pairs it
     * with TimeUnit.SECONDS, so each timeout is 30 seconds.
     */
    private static final long CONNECT_TIMEOUT_MILLIS =
            TimeUnit.SECONDS.toSeconds(30);// 30s
    private static final long READ_TIMEOUT_MILLIS =
            TimeUnit.SECONDS.toSeconds(30);// 30s
    private static final long WRITE_TIMEOUT_MILLIS =
            TimeUnit.SECONDS.toSeconds(30);// 30s

    private MynacoOKHttpClient() {
    }

    /**
     * A null builder falls back to the getBuilder defaults. A non-null builder is built as given,
     * so it has the gzip interceptor only if it came from getBuilder, as it does in
     * MAService.with.
     */
    public static OkHttpClient newInstance(OkHttpClient.Builder builder) {
        OkHttpClient client;
        if (builder == null) builder = getBuilder();

        client = builder.build();

        return client;
    }

    public static OkHttpClient.Builder getBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_MILLIS, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_MILLIS, TimeUnit.SECONDS)
                .addInterceptor(new GzipRequestInterceptor());
    }
}
