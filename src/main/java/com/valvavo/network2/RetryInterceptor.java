package com.valvavo.network2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Re-sends a failed request up to maxRetries extra times.
 */
public class RetryInterceptor implements Interceptor {


    private int maxRetries = 1;
    private boolean retryOnUnauthorized = false;

    public RetryInterceptor(int maxRetries, boolean retryOnUnauthorized) {
        this.maxRetries = maxRetries;
        this.retryOnUnauthorized = retryOnUnauthorized;
    }

    /**
     * This constructor retries 401 responses too.
     */
    public RetryInterceptor(int maxRetries) {
        this(maxRetries, true);
    }

    public RetryInterceptor() {

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The first attempt is not counted, so maxRetries 1 allows up to two calls.
        Response response = chain.proceed(request);
        int tryCount = 0;
        // A 401 response is only retried when retryOnUnauthorized is set
        while (!response.isSuccessful() && tryCount < this.maxRetries && (response.code() == 401 && retryOnUnauthorized || (response.code()) != 401)) {
            // The earlier failed response is closed first: OkHttp refuses a new call while it is open.
            response.close();
            response = chain.proceed(request);
            tryCount++;
        }
        return response;
    }
}
