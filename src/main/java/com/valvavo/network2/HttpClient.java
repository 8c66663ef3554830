/*
 * Process-wide wrapper around one OkHttpClient, set up with 60-second connect, read and write
 * timeouts and a RetryInterceptor that retries any unsuccessful response once, 401 included.
 * Callers describe a request with RequestBuilder, whose build() turns the URL, headers, method and
 * body into an OkHttp Request. They then send it asynchronously through execute, which delivers
 * the result via ApiCallback on the main thread, or blockingly through executeSync. Only the first
 * call to getInstance or getDefaultInstance decides the configuration; builders passed later are
 * ignored.
 */
package com.valvavo.network2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    private static volatile HttpClient instance;
    /**
     * 60000 ms, used alike for connect, read and write timeouts.
     */
    private static long TIMEOUT_MS = 60000;
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");
    private OkHttpClient client;

    private HttpClient(OkHttpClient.Builder builder) {
        // These calls also modify the caller's builder. RetryInterceptor(1) allows one retry, and
        // its one-argument constructor turns on retrying 401 responses.
        builder.addInterceptor(new RetryInterceptor(1));
        builder.connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        this.client = builder.build();

    }

    /**
     * The builder is used only if no instance exists yet; once one is built, any builder passed
     * here is ignored.
     */
    public static HttpClient getInstance(OkHttpClient.Builder builder) {
        // Double-checked creation; instance is volatile so it is fully built when seen, and the
        // second check under the lock is what prevents two clients being built.
        if (null == instance) {
            synchronized (HttpClient.class) {
                if (null == instance) {
                    instance = new HttpClient(builder);
                }
            }
        }
        return instance;
    }

    /**
     * Same lazy creation as getInstance with a fresh default builder; whichever of the two runs
     * first fixes the shared client.
     */
    public static HttpClient getDefaultInstance() {
        if (null == instance) {
            synchronized (HttpClient.class) {
                if (null == instance) {
                    instance = new HttpClient(new OkHttpClient.Builder());
                }
            }
        }
        return instance;
    }

    public void execute(RequestBuilder url, ApiCallback callback) {
        Request request = url.build();
        ApiCallback usedCallback = callback;
        // A null callback is replaced by a no-op ApiCallback, so the response is still read and
        // closed but its result is dropped.
        if (null == callback) {
            usedCallback = new ApiCallback() {
                @Override
                public void onError(int code, String message) {

                }

                @Override
                public void onSuccess(Object response, HashMap<String, String> headers) {

                }
            };
        }
        client.newCall(request).enqueue(usedCallback);
    }

    /**
     * Same as execute but runs on the client passed in, bypassing the shared timeouts and retry.
     */
    public void execute(OkHttpClient client, RequestBuilder url, ApiCallback callback) {
        Request request = url.build();
        ApiCallback usedCallback = callback;
        if (null == callback) {
            usedCallback = new ApiCallback() {
                @Override
                public void onError(int code, String message) {

                }

                @Override
                public void onSuccess(Object response, HashMap<String, String> headers) {

                }
            };
        }
        client.newCall(request).enqueue(usedCallback);
    }

    /**
     * Blocks the calling thread and returns the Response as it is, with no main-thread delivery;
     * the caller must close it.
     */
    public Response executeSync(RequestBuilder url) throws IOException {
        Request request = url.build();
        return client.newCall(request).execute();
    }

    /**
     * Blocks like executeSync, but sends through the given client.
     */
    public Response executeSync(OkHttpClient client, RequestBuilder url) throws IOException {
        return client.newCall(url.build()).execute();
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public static class RequestBuilder {
        private String url;
        private boolean enabled;
        private String tag;
        private String body;
        /**
         * Defaults are the GET method and the JSON media type; any body uses that media type
         * unless setMediaType changes it.
         */
        private HttpMethod method = HttpMethod.GET;
        private MediaType mediaType = JSON_MEDIA_TYPE;
        private HashMap<String, String> headers;

        public RequestBuilder(String url) {
            this.url = url;
            enabled = false;
        }

        public RequestBuilder setHeaders(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public RequestBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public RequestBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public RequestBuilder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public RequestBuilder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Request build() {
            // url() throws IllegalArgumentException for a string that OkHttp cannot parse as an
            // HTTP or HTTPS URL.
            Request.Builder requestBuilder = new Request.Builder().url(url);
            // Header names come from a HashMap, so each appears once, and header() replaces any
            // earlier value under that name.
            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (String k: keys) {
                    String v = headers.get(k);
                    requestBuilder.header(k, v);
                }
            }
            RequestBody requestBody;
            // A null or empty body is sent as an empty body for POST and PUT.
            String content = isNullOrEmpty(body) ? "" : body;
            switch (method) {
                case POST:
                    requestBody = RequestBody.create(mediaType, content);
                    requestBuilder.post(requestBody);
                    break;
                case PUT:
                    requestBody = RequestBody.create(mediaType, content);
                    requestBuilder.put(requestBody);
                    break;
                case DELETE:
                    // Unlike POST and PUT, DELETE sends no body at all when the body is null or
                    // empty: setBody("") with DELETE calls delete() with no argument.
                    if (isNullOrEmpty(body)) {
                        requestBuilder.delete();
                    } else {
                        requestBuilder.delete(RequestBody.create(mediaType, body));
                    }
                    break;
                // GET carries no body.
                case GET:
                default:
                    break;
            }
            return requestBuilder.build();
        }

        /**
         * True for null or the zero-length string; a body of only whitespace counts as content.
         */
        private boolean isNullOrEmpty(String input) {
            return null == input || input.isEmpty();
        }
    }
}
