/*
 * Replaces a request body with a gzip-compressed copy and marks it with Content-Encoding: gzip
 * before passing the request down the OkHttp chain. Requests with no body, or with a
 * Content-Encoding already set, go on unchanged.
 */
package com.jalrafen.mynaco.network.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Gzips the body of every request that has one and no Content-Encoding yet, and marks it with
 * Content-Encoding: gzip.
 */
public class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Skipping bodies that are already encoded keeps a body from being compressed twice.
        if (original.body() == null || original.header("Content-Encoding") != null) {
            return chain.proceed(original);
        }
        Request compressed = original.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(original.method(), gzip(original.body()))
                .build();
        return chain.proceed(compressed);
    }

    private static RequestBody gzip(RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        BufferedSink gzipSink = Okio.buffer(new GzipSink(buffer));
        body.writeTo(gzipSink);
        // Closing the gzip sink writes the gzip trailer into the buffer. Reading the buffer before
        // this would give an incomplete stream.
        gzipSink.close();
        // The whole compressed body is held in memory, so its length is known before sending. It
        // keeps the original content type.
        return RequestBody.create(body.contentType(), buffer.readByteString());
    }
}
