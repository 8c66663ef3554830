package com.valvavo.queue;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.Volley;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.auth.TokenAuthenticator;
import com.valvavo.android.network.InterceptorRegistry;
import com.valvavo.network3.HttpClientFactory;
import com.valvavo.network3.PersistentCookieJar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
 * slot around the call).
 */
public class RequestQueueManager {
    private static RequestQueueManager instance;
    private final RequestQueue requestQueue;

    private RequestQueueManager(Context context) {
        ArrayList<Interceptor> networkInterceptors = new ArrayList<>();
        networkInterceptors.add(InterceptorRegistry.getInstance().getHighPriorityInterceptor());
        ArrayList<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(InterceptorRegistry.getInstance().getLowPriorityInterceptor());
        OkHttpClient client = HttpClientFactory.createClient(TokenAuthenticator.getInstance(),
                networkInterceptors, interceptors, PersistentCookieJar.getInstance(context)).build();
        requestQueue = Volley.newRequestQueue(context, new OkHttpStack(client));
    }

    public static synchronized RequestQueueManager getInstance() {
        if (instance == null) {
            instance = new RequestQueueManager(Valvavo.getInstance().getApplicationContext());
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Volley transport over OkHttp. The request tag is set on the OkHttp request, which is what
     * InterceptorRegistry matches a registered interceptor by.
     */
    static class OkHttpStack extends BaseHttpStack {
        private final OkHttpClient client;

        OkHttpStack(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            int timeout = request.getTimeoutMs();
            OkHttpClient call = client.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
            Map<String, String> headers = new HashMap<>();
            headers.putAll(request.getHeaders());
            headers.putAll(additionalHeaders);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            if (request.getTag() != null) {
                builder.tag(request.getTag());
            }
            byte[] body = request.getBody();
            RequestBody requestBody = body == null ? null
                    : RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
            switch (request.getMethod()) {
                case Request.Method.GET:
                case Request.Method.DEPRECATED_GET_OR_POST:
                    builder.get();
                    break;
                case Request.Method.DELETE:
                    builder.delete(requestBody);
                    break;
                case Request.Method.PUT:
                    builder.put(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                    break;
                case Request.Method.HEAD:
                    builder.head();
                    break;
                case Request.Method.PATCH:
                    builder.patch(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                    break;
                default:
                    builder.post(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
            }
            Response response = call.newCall(builder.build()).execute();
            List<Header> responseHeaders = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            if (response.body() == null) {
                return new HttpResponse(response.code(), responseHeaders);
            }
            return new HttpResponse(response.code(), responseHeaders,
                    (int) response.body().contentLength(), response.body().byteStream());
        }
    }
}
