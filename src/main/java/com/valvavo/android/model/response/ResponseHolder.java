/*
 * Holds the state of one request and its response: identifiers, status and error texts, a parsed
 * FilterOption, raw data, a JSON payload, warnings, and flags for caching, enabling, silence and
 * retries. Most fields are plain getter and setter pairs, but a few have only a getter or only a
 * setter. One setter has a side effect: setMaxRetries also overwrites statusCode.
 */
package com.valvavo.android.model.response;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResponseHolder {
    /**
     * No method in this class assigns these ten text fields. Their getters return null unless the
     * fields are filled from outside these methods.
     */
    private String requestCode;
    private String errorText;
    private String errorMessage;
    private String errors;
    private String messages;
    private String requestTag;
    private String responseType;
    private String requestType;
    private String status;
    private String data;
    private FilterOption response;

    private String requestId;
    private String endpoint;
    private String message;
    private com.valvavo.android.model.response.filter.FilterState callback;
    private Object rawData;
    private com.valvavo.android.model.RequestContext context;
    private int pageIndex;
    private int statusCode;
    /**
     * loading can be read but not set in this class, while silent and context can be set but not
     * read.
     */
    private boolean loading;
    private ArrayList<String> warnings;
    /**
     * Defaults are 3 retries, enabled true, and cached and silent false; pageIndex and statusCode
     * start at 0.
     */
    private int maxRetries = 3;
    private Object extra = null;
    private boolean cached = false;
    private boolean enabled = true;
    private boolean silent = false;
    /**
     * An org.json object; getPayload returns the stored reference itself.
     */
    private JSONObject payload;


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean getCached() {
        return this.cached;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int code) {
        this.statusCode = code;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public boolean getLoading() {
        return loading;
    }


    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    public ArrayList<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(ArrayList<String> warnings) {
        this.warnings = warnings;
    }

    public com.valvavo.android.model.response.filter.FilterState getCallback() {
        return callback;
    }

    public void setCallback(com.valvavo.android.model.response.filter.FilterState callback) {
        this.callback = callback;
    }

    public Object getRawData() {
        return rawData;
    }

    public void setRawData(Object data) {
        this.rawData = data;
    }

    public void setContext(com.valvavo.android.model.RequestContext context) {
        this.context = context;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Also copies the value into statusCode, so setMaxRetries(5) makes getStatusCode() return 5.
     * Call setStatusCode after setMaxRetries if the real code must be kept.
     */
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        this.statusCode = maxRetries;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setResponse(FilterOption response) {
        this.response = response;
    }

    public String getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public String getMessages() {
        return messages;
    }

    public String getErrors() {
        return errors;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorText() {
        return errorText;
    }

    public FilterOption getResponse() {
        return response;
    }

    public String getRequestCode() {
        return requestCode;
    }
}
