/*
 * Pairs a blocking execute() with an enqueue() that reports through ResponseCallback.
 */
package com.valdano.android.sdk.data.rest.adapter;

import java.io.IOException;

import com.valdano.android.sdk.data.api.ResponseCallback;

import retrofit2.Response;

public interface GranularCall<T> {

    Response<T> execute() throws IOException;

    void enqueue(ResponseCallback<T> responseCallback);
}
