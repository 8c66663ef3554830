/*
 * Sends a prebuilt JSON string as a Volley POST and turns the reply into a BigDataResponseInfo.
 * Each request adds one "mavc" header with the app version name and sends the body as UTF-8 JSON.
 * The response text is handed to BigDataParser, and the timestamp given to the constructor plus
 * the HTTP status are copied onto the result before it reaches the listener.
 */
package com.valvavo.android.bigdata.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valvavo.android.bigdata.parser.BigDataParser;
import com.valvavo.android.util.AppHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class BigDataRequest extends Request<BigDataResponseInfo> {
    /** Content type for request. */
    private static final String contentType = String.format("application/json; charset=%s", "utf-8");

    /** Listener for successful responses. */
    protected Response.Listener<BigDataResponseInfo> listener;
    protected Context appContext;

    private String body;
    /**
     * Not sent with the request; it is copied unchanged onto the parsed result.
     */
    private long timestamp;

    @Override
    protected void deliverResponse(BigDataResponseInfo response) {
        // Volley calls this on its delivery thread, which is the main thread by default.
        notifyListener(response);
    }

    /**
     * Create a new BigDataRequest.
     */
    public BigDataRequest(String url, String body, long timestamp, Response.Listener<BigDataResponseInfo> listener,
                          Response.ErrorListener errorListener, Context context) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.body = body;
        this.timestamp = timestamp;
        // Storing the application context means a queued request does not hold on to the caller's
        // Activity.
        this.appContext = context.getApplicationContext();
    }

    /**
     * No form params; the body is sent as JSON.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returning null means Volley builds no form-encoded body; getBody supplies the JSON
        // instead.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(1);
        // Only header sent; no content-type header is added here because Volley takes it from
        // getBodyContentType.
        headers.put("mavc", AppHelper.getAppVersionName(appContext));
        return headers;
    }

    @Override
    public String getPostBodyContentType() {
        // The legacy POST methods forward to the current ones so both paths send the same bytes
        // and type.
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() throws AuthFailureError {
        return getBody();
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] bodyBytes = null;

        try {
            // A null body yields null bytes, so the POST carries no body.
            bodyBytes = body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            bodyBytes = null;
        }

        return bodyBytes;
    }

    @Override
    protected Response<BigDataResponseInfo> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            // The charset comes from the response Content-Type header, and Volley falls back to
            // ISO-8859-1 when none is given.
            String jsonString =
                    new String(
                            networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));

            BigDataParser parser = new BigDataParser();
            BigDataResponseInfo responseInfo = parser.parseResponseInfo(Request.Method.DEPRECATED_GET_OR_POST, jsonString, networkResponse.headers);
            responseInfo.setTimestamp(timestamp);
            // The status is stored even for a reply the parser treats as invalid.
            responseInfo.setStatusCode(networkResponse.statusCode);

            return Response.success(
                    responseInfo, HttpHeaderParser.parseCacheHeaders(networkResponse));

        } catch (UnsupportedEncodingException e) {
            // Only the encoding failure becomes a ParseError; anything the parser throws is not
            // caught in this method.
            return Response.error(new ParseError(e));
        }
    }

    protected void notifyListener(BigDataResponseInfo response) {
        // With no listener the parsed response is dropped without notice.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
