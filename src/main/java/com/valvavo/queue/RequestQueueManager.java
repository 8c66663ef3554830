/*
 * Builds and holds one Volley RequestQueue whose network is OkHttp instead of Volley's own stack.
 * The constructor assembles an OkHttp client from the token authenticator, the persistent cookie
 * jar and the registry's two interceptors, wraps it in OkHttpNetwork and starts the queue.
 * getInstance creates it once, on first use. Each request then goes from the queue's dispatchers
 * into performRequest. There buildRequest converts it to an OkHttp request, the call runs
 * synchronously, and the response is turned back into a NetworkResponse or a typed VolleyError.
 */
package com.valvavo.queue;

import android.content.Context;
import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.ClientError;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.auth.TokenAuthenticator;
import com.valvavo.android.network.InterceptorRegistry;
import com.valvavo.network3.HttpClientFactory;
import com.valvavo.network3.PersistentCookieJar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's one Volley queue. Requests go out through OkHttp, so they carry the persistent
 * cookies, get a refreshed token from TokenAuthenticator on a 401, and pass the per-tag
 * interceptors of InterceptorRegistry (the high-priority slot on the network, the low-priority
 * slot around the call). An expired entry of the queue's cache is revalidated by its ETag, and a
 * 304 answer serves the kept body again.
 */
public class RequestQueueManager {
    /**
     * Created lazily under the class lock in getInstance and kept from then on.
     */
    private static RequestQueueManager instance;
    private final RequestQueue requestQueue;

    private RequestQueueManager(Context context) {
        // Network interceptors see each request as it goes onto the wire, every redirect hop
        // included, while the application interceptors in the second list run once around the
        // whole call.
        ArrayList<Interceptor> networkInterceptors = new ArrayList<>();
        networkInterceptors.add(InterceptorRegistry.getInstance().getHighPriorityInterceptor());
        ArrayList<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(InterceptorRegistry.getInstance().getLowPriorityInterceptor());
        OkHttpClient client = HttpClientFactory.createClient(TokenAuthenticator.getInstance(),
                networkInterceptors, interceptors, PersistentCookieJar.getInstance(context)).build();
        // The disk cache lives in a "volley" folder under the app's cache directory, which the
        // system may clear when storage runs low.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new OkHttpNetwork(client));
        // Without start() the queue's cache and network dispatcher threads never run, and every
        // added request would wait forever.
        requestQueue.start();
    }

    public static synchronized RequestQueueManager getInstance() {
        if (instance == null) {
            // The application context is used so the singleton holds on to no activity.
            instance = new RequestQueueManager(Valvavo.getInstance().getApplicationContext());
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        // Returns the same request object, so a caller can keep it and cancel it later.
        return requestQueue.add(request);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Volley transport over OkHttp. The request tag is set on the OkHttp request, which is what
     * InterceptorRegistry matches a registered interceptor by. A status outside 2xx is handed to
     * the request as an error that carries the server's answer.
     */
    static class OkHttpNetwork implements Network {
        private final OkHttpClient client;

        OkHttpNetwork(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            // Elapsed realtime is monotonic, so the network time put into the NetworkResponse is
            // unaffected by wall-clock changes.
            long start = SystemClock.elapsedRealtime();
            Response response;
            try {
                // newBuilder shares the base client's pool, dispatcher, interceptors and
                // authenticator and replaces only the three timeouts. For example, a request with
                // a 10000 ms timeout gets 10 s to connect, 10 s between reads and 10 s between
                // writes.
                response = client.newBuilder()
                        .connectTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS)
                        .readTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS)
                        .writeTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS)
                        .build().newCall(buildRequest(request)).execute();
            } catch (IOException e) {
                // Any failure before a response arrives, timeouts included, becomes
                // NoConnectionError for the request's error listener.
                throw new NoConnectionError(e);
            }
            try {
                List<Header> headers = new ArrayList<>();
                // Copied by index, so repeated header names such as several Set-Cookie lines are
                // all kept, in order.
                for (int i = 0; i < response.headers().size(); i++) {
                    headers.add(new Header(response.headers().name(i), response.headers().value(i)));
                }
                // bytes() reads the whole body into memory; a failed read raises IOException and
                // is reported as NetworkError below.
                byte[] data = response.body() == null ? new byte[0] : response.body().bytes();
                // Not modified: the kept entry's body is served again, as Volley's own network does.
                Cache.Entry kept = request.getCacheEntry();
                if (response.code() == 304 && kept != null) {
                    data = kept.data;
                }
                // The not-modified flag is true for every 304, and the time recorded covers the
                // call and the body read.
                NetworkResponse answer = new NetworkResponse(response.code(), data, response.code() == 304,
                        SystemClock.elapsedRealtime() - start, headers);
                // && binds tighter than ||, so this accepts any 2xx, or a 304 only when a kept
                // entry supplied the body. For example, 204 is returned, while a 304 with no kept
                // entry goes on to the checks below and ends as ServerError.
                if (response.code() >= 200 && response.code() < 300 || response.code() == 304 && kept != null) {
                    return answer;
                }
                // A 401 gets here only after the OkHttp authenticator has had its chance to retry
                // with a refreshed token; a 403 never goes to the authenticator but is mapped the
                // same way.
                if (response.code() == 401 || response.code() == 403) {
                    throw new AuthFailureError(answer);
                }
                // For example, 404 or 429 become ClientError, while 500, 503 and any other code
                // left over become ServerError.
                if (response.code() >= 400 && response.code() < 500) {
                    throw new ClientError(answer);
                }
                throw new ServerError(answer);
            } catch (IOException e) {
                throw new NetworkError(e);
            } finally {
                // Closing in finally returns the connection to the pool on every path, the thrown
                // errors included.
                response.close();
            }
        }

        /**
         * getHeaders and getBody may throw AuthFailureError, which leaves performRequest unchanged
         * because only IOException is caught there.
         */
        private static okhttp3.Request buildRequest(Request<?> request) throws AuthFailureError {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            // A kept entry that has expired is revalidated by its ETag.
            Cache.Entry kept = request.getCacheEntry();
            if (kept != null && kept.etag != null) {
                // Set after the request's own headers, so it replaces any If-None-Match the
                // request supplied.
                builder.header("If-None-Match", kept.etag);
            }
            if (request.getTag() != null) {
                builder.tag(request.getTag());
            }
            byte[] body = request.getBody();
            RequestBody requestBody = body == null ? null
                    : RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
            // OkHttp rejects a null body for PUT, PATCH and POST, so those get an empty body when
            // the request has none; DELETE accepts null and gets the raw value.
            RequestBody orEmpty = requestBody != null ? requestBody : RequestBody.create(null, new byte[0]);
            switch (request.getMethod()) {
                // With no body this case falls through to GET.
                case Request.Method.DEPRECATED_GET_OR_POST:
                    if (requestBody != null) {
                        return builder.post(requestBody).build();
                    }
                case Request.Method.GET:
                    return builder.get().build();
                case Request.Method.DELETE:
                    return builder.delete(requestBody).build();
                case Request.Method.PUT:
                    return builder.put(orEmpty).build();
                case Request.Method.HEAD:
                    return builder.head().build();
                case Request.Method.PATCH:
                    return builder.patch(orEmpty).build();
                // Any other method, POST included, is sent as POST.
                default:
                    return builder.post(orEmpty).build();
            }
        }
    }
}
