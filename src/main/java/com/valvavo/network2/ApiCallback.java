/*
 * Turns OkHttp's asynchronous Callback into onSuccess and onError methods that subclasses
 * implement, and posts both to the Android main thread. Only status 200 counts as success. The
 * body string passes through parseBody before delivery, so a subclass can override parseBody to
 * hand over a parsed object instead of raw text.
 */
package com.valvavo.network2;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

public abstract class ApiCallback implements Callback {

    /**
     * Code passed to onError when the request fails before any HTTP response arrives, in
     * onFailure.
     */
    public final int errorCode = 600;

    public abstract void onError(int code, String message);

    public abstract void onSuccess(Object response, HashMap<String, String> headers);

    @Override
    public void onFailure(Call call, final IOException e) {
        notifyError(errorCode, call, e.getMessage());
    }

    public void notifyError(final int code, Call call, final String message) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                onError(code, message);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        final int code = response.code();
        try {
            HashMap<String, String> headers = extractHeaders(response.headers());
            // Only 200 is success: a 201 or 204 goes to onError with the response's status
            // message.
            if (200 == code) {
                // parseBody runs here on OkHttp's callback thread, not the main thread; string()
                // reads the body and closes it.
                notifySuccess(parseBody(response.body().string(), headers), headers);
            } else {
                response.body().close();
                notifyError(code, call, response.message());
            }
        } catch (IOException e) {
            // A read failure keeps the HTTP status code, so onError can receive 200 along with an
            // IOException message.
            notifyError(code, call, e.getMessage());
        }
    }

    private void notifySuccess(final Object body,  final HashMap<String, String> headers) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                onSuccess(body, headers);
            }
        });
    }

    private HashMap<String, String> extractHeaders(Headers inputHeaders) {
        HashMap<String, String> headers = new HashMap<>();
        Set<String> keys = inputHeaders.names();
        if (null != keys) {
            for (String key : keys) {
                // Headers.get returns the last value when a name repeats, so only that value is
                // kept.
                headers.put(key, inputHeaders.get(key));
            }
        }
        return headers;
    }

    private void postToMain(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    public Object parseBody(String body, HashMap<String, String> headers) {
        return body;
    }
}
