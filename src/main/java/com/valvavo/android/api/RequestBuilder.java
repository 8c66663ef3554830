/*
 * Collects the URL, body, form values, params, callback and response handler for one BaseRequest
 * target, then builds an ApiRequest in one of several shapes and hands it to that target. Each
 * execute method picks an ApiRequest constructor and passes it the target twice along with the
 * target's Context. dispatch then copies the builder's settings onto the target and the request,
 * and calls target.executeRequest last. Setters take effect only if called before an execute
 * method, and each execute method returns the target.
 */
package com.valvavo.android.api;

import com.valvavo.android.model.request.ApiRequest;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.network.InterceptorRegistry;
import com.valvavo.android.parser.ResponseHandler;
import com.valvavo.android.parser2.RawJsonParser;
import com.valvavo.android.util.CommonParams;
import com.valvavo.android.util.StringHelper;

import java.util.HashMap;

public class RequestBuilder<T extends BaseRequest<T>> {

    /**
     * Defaults to 2, and only executeBody and executeWithRetry read it.
     */
    private int retryCount = 2;
    private String url;
    private int method;
    private String body;
    private RequestListener<T> callback;
    private String tag;
    private Object payload = null;
    private boolean useCache = false;
    private HashMap<String, String> headers;
    private HashMap<String, String> params;
    private BaseRequest<T> target;
    private ResponseHandler<ResponseHolder, ResponseHolder> listener;
    private InterceptorRegistry.PrioritizedInterceptor interceptor;

    /**
     * Package-private, so only code in this package can create one.
     */
    RequestBuilder(BaseRequest<T> target) {
        this.target = target;
    }

    public RequestBuilder<T> setUrl(String url) {
        // A blank URL is rejected as well as a null one.
        if (StringHelper.isBlank(url)) {
            throw new IllegalArgumentException("Url can not be null.");
        }
        this.url = url;
        return this;
    }

    public RequestBuilder<T> setCallback(RequestListener<T> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Code block can not be null.");
        }
        this.callback = callback;
        return this;
    }

    public RequestBuilder<T> setBody(String body) {
        this.body = body;
        return this;
    }

    public RequestBuilder<T> setHeaders(HashMap<String, String> headers) {
        // The map is kept, not copied, so a later setPathParams writes into the caller's map;
        // calling setHeaders after setPathParams drops the path values.
        this.headers = headers;
        return this;
    }

    public RequestBuilder<T> addParam(String key, String val) {
        // The first addParam fills the map from CommonParams.buildApiHeaders, while addParams
        // starts from an empty one. So addParam("a","1") followed by addParams(m) sends the common
        // entries, a and m, but addParams(m) first means no common entries are added.
        if (params == null) {
            params = CommonParams.buildApiHeaders(target.getContext());
        }
        this.params.put(key, val);
        return this;
    }

    public RequestBuilder<T> addParams(HashMap<String, String> params) {
        if (this.params == null) {
            this.params = new HashMap<String, String>();
        }
        // A later key overwrites an earlier one with the same name.
        this.params.putAll(params);
        return this;
    }

    public RequestBuilder<T> setMethod(int method) {
        this.method = method;
        return this;
    }

    public RequestBuilder<T> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder<T> setListener(
            ResponseHandler<ResponseHolder, ResponseHolder> listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder<T> setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public RequestBuilder<T> setPayload(Object payload) {
        this.payload = payload;
        return this;
    }


    /**
     * The item the request acts on, sent as form values in this order: sku id, style id and
     * quantity. A null value is left out.
     */
    public RequestBuilder<T> setPathParams(String... values) {
        // Values after the third are ignored: ("S1", null, "2", "x") puts skuId=S1 and quantity=2.
        String[] keys = {"skuId", "id", "quantity"};
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        for (int i = 0; i < values.length && i < keys.length; i++) {
            if (values[i] != null) {
                headers.put(keys[i], values[i]);
            }
        }
        return this;
    }

    public RequestBuilder<T> setInterceptor(InterceptorRegistry.PrioritizedInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    private void dispatch(com.valvavo.android.model.request.ApiRequest request) {
        target.setTag(payload);
        target.setRetryCount(method);
        target.setUrl(tag);

        target.setTracker(interceptor);
        request.setPayload(payload);
        request.setRequestCode(method);
        // With no listener set, a RawJsonParser handles the response.
        request.setResponseHandler(listener == null ?
                new RawJsonParser() : listener);
        if (callback != null) {
            target.setListener(callback);
        }
        // Runs last, so the target sees every setting; a RequestTask target only stores the
        // request here until its onFinish.
        target.executeRequest(request);
    }

    public BaseRequest execute() {
        // A body set through setBody is posted as JSON; without one the form values are posted.
        com.valvavo.android.model.request.ApiRequest request = body != null
                ? new com.valvavo.android.model.request.ApiRequest(2, url, body, params, target, target, target.getContext())
                : new com.valvavo.android.model.request.ApiRequest(
                1, url,
                headers, params,
                target, target, target.getContext());
        dispatch(request);
        return target;
    }

    /**
     * Posts the values set through setHeaders as a form; the params go as headers, as in execute.
     */
    public BaseRequest executeForm() {
        com.valvavo.android.model.request.ApiRequest request
                = new com.valvavo.android.model.request.ApiRequest(
                1, url,
                headers, params,
                target, target, target.getContext());
        dispatch(request);
        return target;
    }

    /**
     * Passes neither the form values nor the body; the method is Volley's DELETE constant.
     */
    public BaseRequest executeDelete() {
        com.valvavo.android.model.request.ApiRequest request
                = new com.valvavo.android.model.request.ApiRequest(
                com.android.volley.Request.Method.DELETE, url, params,
                target, target, target.getContext());
        dispatch(request);
        return target;
    }

    /**
     * Passes the retryCount field, 2 by default, as the first argument, where execute passes a
     * fixed code.
     */
    public BaseRequest executeBody() {
        com.valvavo.android.model.request.ApiRequest request
                = new com.valvavo.android.model.request.ApiRequest(retryCount, url,
                body, params, target, target, target.getContext());
        dispatch(request);
        return target;
    }

    /**
     * Built from the URL and params only, with no method code, body or form values;
     * executeCacheable builds the request the same way.
     */
    public BaseRequest executeNoBody() {
        com.valvavo.android.model.request.ApiRequest request
                = new com.valvavo.android.model.request.ApiRequest(url, params,
                target, target, target.getContext());
        dispatch(request);
        return target;
    }

    public BaseRequest executeCacheable() {
        com.valvavo.android.model.request.ApiRequest request
                = new com.valvavo.android.model.request.ApiRequest(url, params,
                target, target, target.getContext());
        dispatch(request);
        return target;
    }

    /**
     * Code 3 with the URL and params; no body or form values are passed.
     */
    public BaseRequest executeWithListener() {
        com.valvavo.android.model.request.ApiRequest request
                = new com.valvavo.android.model.request.ApiRequest(3, url,
                params, target, target, target.getContext());
        dispatch(request);
        return target;
    }

    /**
     * Passes both code 2 and the retryCount field, together with the body and params.
     */
    public BaseRequest executeWithRetry() {
        com.valvavo.android.model.request.ApiRequest request
                = new com.valvavo.android.model.request.ApiRequest(2,
                retryCount, url,
                body, params, target, target, target.getContext());
        dispatch(request);
        return target;
    }
}
