/*
 * Wraps a Volley request so each call to the backend sends its body as raw text, form fields or
 * JSON, and turns every reply into a ResponseHolder. When no headers are given, common API headers
 * are added. A success goes through parseNetworkResponse, which parses with the injected
 * ResponseHandler, syncs the server clock from the Date header, stamps the payload and request
 * code on the holder and stores session tokens from the headers. A failure goes through
 * parseNetworkError or deliverError, so error listeners always get an ApiError that carries a
 * holder. The response handler must be set before the request is queued, since both paths call it
 * without a null check.
 */
package com.valvavo.android.model.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.error.ApiError;
import com.valvavo.android.parser.ResponseHandler;
import com.valvavo.android.util.CommonParams;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.ServerClock;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest extends Request<Object> {

    protected Context context;
    protected Response.Listener listener;
    protected ResponseHandler<ResponseHolder, ResponseHolder> responseHandler;
    /**
     * Chooses the body format for getBody and getBodyContentType; any value other than 0, 1 or 2
     * makes getBody return null.
     */
    protected int bodyType;
    private Map<String, String> headers;
    private Map<String, String> params;
    private String rawBody;
    /**
     * Passed to every parse call and stamped on each holder as its page index; it stays 0 unless
     * setRequestCode is called.
     */
    private int requestCode;
    /**
     * Caller-supplied object copied onto every holder, on success and on error, through setExtra.
     */
    private Object payload = null;

    /**
     * Raw-body constructor: rawData is sent for body types 0 and 2, and only the application
     * context is kept, so the request holds no reference to an activity.
     */
    public ApiRequest(int method, int postType, String url, String rawData, HashMap<String, String> headers,
                      Response.Listener<ResponseHolder> listener, Response.ErrorListener errorListener,
                      Context context) {
        super(method, url, errorListener);
        this.listener = listener;
        this.bodyType = postType;
        this.rawBody = rawData;
        this.headers = headers;
        this.context = context.getApplicationContext();
    }

    /**
     * Form constructor: params reach Volley's form encoding through getParams when bodyType is 1.
     */
    public ApiRequest(int method, int postType, String url, HashMap<String, String> params, HashMap<String, String> headers,
                      Response.Listener<ResponseHolder> listener, Response.ErrorListener errorListener, Context context) {
        super(method, url, errorListener);
        this.listener = listener;
        this.bodyType = postType;
        this.params = params;
        this.headers = headers;
        this.context = context.getApplicationContext();
    }

    /**
     * Same as the raw-body constructor with the method fixed to POST.
     */
    public ApiRequest(int postType, String url, String rawData, HashMap<String, String> headers,
                      Response.Listener<ResponseHolder> listener, Response.ErrorListener errorListener,
                      Context context) {
        this(Method.POST, postType, url, rawData, headers, listener, errorListener, context);
    }

    public ApiRequest(int postType, String url, HashMap<String, String> params, HashMap<String, String> headers,
                      Response.Listener<ResponseHolder> listener, Response.ErrorListener errorListener, Context context) {
        this(Method.POST, postType, url, params, headers, listener, errorListener, context);
    }

    /**
     * GET request with no body and no params.
     */
    public ApiRequest(String url, HashMap<String, String> headers,
                      Response.Listener<ResponseHolder> listener, Response.ErrorListener errorListener,
                      Context context) {
        this(Method.GET, url, headers, listener, errorListener, context);
    }

    public ApiRequest(int method, String url, HashMap<String, String> headers,
                      Response.Listener<ResponseHolder> listener, Response.ErrorListener errorListener,
                      Context context) {
        // The cast picks the params constructor, since a bare null would match both the String and
        // the HashMap overloads; with bodyType 0 and no raw body, getBody yields an empty array.
        this(method, 0, url, (HashMap<String, String>) null, headers, listener, errorListener, context);
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A caller-supplied map replaces the common headers entirely rather than being merged with
        // them.
        return headers == null ? CommonParams.buildApiHeaders(context) : headers;
    }

    /**
     * Volley's older post-body hooks forward to the current ones, so both routes produce the same
     * content type and bytes.
     */
    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() throws AuthFailureError {
        return getBody();
    }

    @Override
    public String getBodyContentType() {
        // Only type 2 overrides the type; types 0 and 1 fall back to Volley's default form-encoded
        // content type.
        switch (bodyType) {
            case 2: // JSON body
                return "application/json";
        }
        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The raw body is logged only while a session is active; form params are not logged here.
        if (SessionFlags.sessionActive && rawBody != null) {
            Logger.debug("Raw Post Data : " + rawBody);
        }
        try {
            switch (bodyType) {
                case 0: // raw string body
                    // A null raw body becomes an empty array; otherwise getBytes() without an
                    // argument uses the platform default charset, unlike the JSON branch, which
                    // names UTF-8.
                    return rawBody == null ? "".getBytes("utf-8") : rawBody.getBytes();

                case 1: // form params
                    // Volley encodes getParams() as form data and returns null when there are no
                    // params, which is mapped to an empty array.
                    byte[] formData = super.getBody();
                    return formData == null ? "".getBytes("utf-8") : formData;

                case 2: // JSON body
                    return (rawBody == null ? "" : rawBody).getBytes("utf-8");
            }
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", rawBody, "utf-8");
        }
        // Reached for body types outside 0–2 and when UTF-8 encoding fails.
        return null;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in Content-Type; HttpHeaderParser falls back to
            // ISO-8859-1 when none is given.
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            ResponseHolder holder = getResponseHandler().parse(requestCode,jsonString, response.headers);
            String serverDate = null;
            // The map lookup is case-sensitive, so both spellings are tried; when neither is
            // present, null is passed to the clock sync.
            if (response.headers.containsKey("date")) {
                serverDate = response.headers.get("date");
            } else if (response.headers.containsKey("Date")) {
                serverDate = response.headers.get("Date");
            }
            ServerClock.getInstance().syncServerDate(serverDate);
            // Set after parsing so every holder carries this request's payload and request code.
            holder.setExtra(getPayload());
            holder.setPageIndex(requestCode);
            // Tokens are saved only on this success path; the error path does not touch them.
            saveSessionTokens(response.headers);
            // The cache entry is built from the response's own cache headers, so Volley's caching
            // follows what the server sent.
            return Response.success(holder, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Logger.logError(e);
            // Decoding failures and out-of-memory are rethrown unchecked, so no success is
            // delivered for this reply.
            throw new IllegalArgumentException(e);
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        ResponseHolder holder = null;
        String jsonString = "";
        // An error with no response, such as a timeout, skips parsing and goes straight to the
        // default holder.
        if (error.networkResponse != null) {
            try {
                NetworkResponse response = error.networkResponse;
                jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                holder = getResponseHandler().parseLegacy(requestCode, jsonString, response.headers);
            } catch (UnsupportedEncodingException e) {
                Logger.logError(e);
            } catch (OutOfMemoryError e) {
                Logger.logError(e);
            }
        }
        // Also covers a response whose parsing failed; parseLegacy with null body and headers
        // supplies the fallback holder.
        if (holder == null) {
            holder = (ResponseHolder) getResponseHandler().parseLegacy(requestCode, null, null);
        }
        holder.setExtra(getPayload());
        holder.setPageIndex(requestCode);
        // jsonString stays empty when there was no response body to log.
        Logger.logServerError(holder, getUrl(), "SERVER ERROR", jsonString);
        return new ApiError(error, holder);
    }

    // Stores the access and refresh tokens sent back in the response headers.
    private void saveSessionTokens(Map<String, String> headers) {
        // Absent At or Rt headers are not skipped; null is handed to the matching setter as is.
        if (headers == null) {
            return;
        }
        String accessToken = headers.get("At");
        String refreshToken = headers.get("Rt");
        TokenStore.getInstance().setAccessToken(accessToken);
        TokenStore.getInstance().setRefreshToken(refreshToken);
    }

    @Override
    protected void deliverResponse(Object response) {
        // The listener runs first, and the holder's payload is set to null only after it returns,
        // so code that keeps the holder past the callback sees no payload.
        listener.onResponse(response);
        if (response instanceof ResponseHolder) {
            ((ResponseHolder) response).setPayload((JSONObject) null);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Errors that did not pass through parseNetworkError are wrapped here with a default
        // holder, so the error listener always receives an ApiError.
        if (!(error instanceof ApiError)) {
            error = new ApiError(error, (ResponseHolder) getResponseHandler().parseLegacy(requestCode, null, null));
        }
        super.deliverError(error);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public ResponseHandler<ResponseHolder, ResponseHolder> getResponseHandler() {
        return responseHandler;
    }

    /**
     * Must be called before the request is queued.
     */
    public void setResponseHandler(ResponseHandler<ResponseHolder, ResponseHolder> responseHandler) {
        this.responseHandler = responseHandler;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
