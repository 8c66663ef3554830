/*
 * While a request with a non-blank URL is running, it is subscribed on an EventBus under that URL,
 * and the subscription is dropped when an answer or an error arrives. onResponse casts the answer
 * to ResponseHolder and goes through handleResponse, which unsubscribes before the base handling.
 */
package com.valvavo.android.api;

import android.content.Context;

import com.android.volley.VolleyError;
import com.valvavo.android.cache2.EventBus;
import com.valvavo.android.model.request.ApiRequest;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.StringHelper;

public class TrackedRequest extends BaseRequest {

    public TrackedRequest(Context context) {
        super(context);
    }

    @Override
    public RequestBuilder createRequest(String url, String apiName) {
        return super.createRequest(url, apiName);
    }

    @Override
    protected void executeRequest(ApiRequest req) {
        if (!StringHelper.isBlank(getUrl())) {
            // The subscription is made before the base executeRequest, so it exists before any
            // answer can arrive.
            new EventBus().subscribe(getUrl(), this);
        }
        super.executeRequest(req);
    }

    @Override
    public void onResponse(Object response) {
        ResponseHolder holder = (ResponseHolder) response;
        handleResponse(holder);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!StringHelper.isBlank(getUrl())) {
            new EventBus().unsubscribe(getUrl(), this);
        }
        super.onErrorResponse(error);
    }

    @Override
    public void handleResponse(ResponseHolder response) {
        if (!StringHelper.isBlank(getUrl())) {
            new EventBus().unsubscribe(getUrl(), this);
        }
        super.handleResponse(response);
    }
}
