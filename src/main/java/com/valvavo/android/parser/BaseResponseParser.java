/*
 * Base for JSON response parsers. parse goes to parseJson, which turns the body into a JSONObject
 * and, depending on isResponseValid, either builds a holder through parseObject around the
 * subclass's parseResponse result or builds an error holder through buildServerError. lastResponse
 * is the shared state: its page index replaces the incoming one, and its raw data is handed to
 * parseResponse as the previous result. Every path ends by overwriting it. Exceptions on any step
 * become error holders from createErrorResponse.
 */
package com.valvavo.android.parser;

import com.valvavo.android.model.response.Credentials;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.filter.FilterState;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MessageCatalog;
import com.valvavo.android.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseResponseParser implements ResponseHandler<ResponseHolder, ResponseHolder> {

    /**
     * Starts non-null, so the page index override in parseJson applies from the first call unless
     * accept or setLastResponse stores null.
     */
    private ResponseHolder lastResponse = new ResponseHolder();

    @Override
    public void accept(ResponseHolder obj) {
        setLastResponse(obj);
    }

    @Override
    public ResponseHolder parseLegacy(int i, String str, Map<String, String> map) {
        return parseLenient(i, str, map);
    }

    @Override
    public ResponseHolder parse(int i, String str, Map<String, String> map) {
        return parseJson(i, str, map);
    }

    public ResponseHolder parseJson(int indexInt, String response, Map<String, String> map) {
        ResponseHolder responseHolder;
        ResponseHolder responseHolder2 = this.lastResponse;
        if (responseHolder2 != null) {
            indexInt = responseHolder2.getPageIndex();
        }

        try {
            // An empty body parses as {} and still reaches parseObject; invalid JSON throws and
            // falls to the catch.
            JSONObject responseJson = response.isEmpty() ? new JSONObject() : new JSONObject(response);
            if (map == null) {
                map = new HashMap();
            }

            if (isResponseValid(responseJson)) {
                responseHolder = parseObject(indexInt, responseJson, map);
            } else {
                responseHolder = buildServerError(indexInt, responseJson, map);
            }
            this.lastResponse = responseHolder;

            // Applied after the holder is stored, so the isPlainResult flag lands on the holder
            // that is returned.
            this.lastResponse.setCached(isPlainResult());
        } catch (Exception e) {
            // Any exception, including one thrown by a subclass's parseResponse, replaces
            // lastResponse with a type-1 error holder carrying the exception message.
            this.lastResponse = createErrorResponse(1, e.getMessage(), indexInt);
        }

        return this.lastResponse;
    }

    public ResponseHolder parseLenient(int paramInt, String response, Map<String, String> paramMap) {
        ResponseHolder localResponseHolder;
        ResponseHolder responseHolder = this.lastResponse;
        if (responseHolder != null) {
            paramInt = responseHolder.getPageIndex();
        }
        try {
            JSONObject localJSONObject = StringHelper.isBlank(response) ? new JSONObject() : new JSONObject(response);
            if (paramMap == null) {
                paramMap = new HashMap();
            }
            // Unlike parseJson, every readable body becomes an error holder here; parseObject is
            // never reached on this path.
            localResponseHolder = buildServerError(paramInt, localJSONObject, paramMap);
        } catch (Exception e) {
            localResponseHolder = createErrorResponse(1, e.getMessage(), paramInt);
        }
        this.lastResponse = localResponseHolder;
        return this.lastResponse;
    }

    protected ResponseHolder buildServerError(int eventType, JSONObject response, Map<String, String> params) {
        int code = response.optInt("code", -1);
        int httpCode = response.optInt("httpCode", -1);
        String message = response.optString("message");
        // Type 5 here versus 1 on the exception paths; the text comes from MessageCatalog for
        // code, falling back to the body's "message".
        return createErrorResponse(5, formatErrorMessage(code, httpCode, message), eventType);
    }

    protected String formatErrorMessage(int code, int httpCode, String defaultMessage) {
        return MessageCatalog.getMessageWithFallback(code, defaultMessage, false);
    }

    protected String formatErrorDetail(int code, int httpCode, String defaultMessage) {
        return MessageCatalog.getMessageWithFallback(code, defaultMessage, true);
    }

    public ResponseHolder parseObject(int pageIndex, JSONObject obj, Map<String, String> params) {
        boolean lastPageEnabled = getLastResponse().getEnabled();

        // When the last holder is enabled the build runs without a lock; otherwise it runs
        // synchronized on this parser.
        if (lastPageEnabled) {
            return buildResponse(pageIndex, obj, params);
        }

        synchronized(this) {
            return buildResponse(pageIndex, obj, params);
        }
    }



    private ResponseHolder buildResponse(int pageIndex, JSONObject obj, Map<String, String> params) {
        ResponseHolder holder = new ResponseHolder();
        FilterState filterStateHolder = new FilterState();
        holder.setCallback(filterStateHolder);
        holder.setPayload(obj);
        holder.setPageIndex(pageIndex);
        int meta = -1;
        String message = "";
        holder.setMessage(formatErrorDetail(meta, meta, message));
        filterStateHolder.setOption(new Credentials());
        // The previous raw data goes to parseResponse first; the new raw data is then written onto
        // that previous holder and onto the new one before the new one becomes lastResponse.
        Object rawData = this.parseResponse(obj, this.getLastResponse().getRawData());
        this.getLastResponse().setRawData(rawData);
        holder.setRawData(rawData);
        // Success holders get 6 retries, error holders 5.
        holder.setMaxRetries(6);
        filterStateHolder.setSelected(true);
        this.setLastResponse(holder);
        return holder;
    }

    protected ResponseHolder createErrorResponse(int eventType, String errorMessage, int pageIndex) {
        ResponseHolder holder = new ResponseHolder();
        holder.setRequestId(errorMessage);
        holder.setMessage(holder.getRequestId());
        holder.setMaxRetries(5);
        holder.setCallback(new FilterState());
        Logger.log(new Exception(errorMessage + "\n EventType: " + pageIndex));
        return holder;
    }

    public void setLastResponse(ResponseHolder lastResponse) {
        this.lastResponse = lastResponse;
    }

    public ResponseHolder getLastResponse() {
        return this.lastResponse;
    }

    @Deprecated
    protected boolean isResponseValid(JSONObject paramJSONObject)
    {
        // Always true here, so parseJson reaches buildServerError only when a subclass overrides
        // this.
        return true;
    }

    protected boolean isPlainResult()
    {
        return false;
    }

    protected abstract Object parseResponse(JSONObject paramJSONObject, Object paramObject);

}
