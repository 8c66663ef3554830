/*
 * Turns the JSON body of a clickstream upload reply into a BigDataResponseInfo for the
 * ResponseHandler interface. parse builds a fresh info object, stores it in the response field and
 * returns it. parseLegacy always returns null, and accept replaces the stored info with the object
 * it is given.
 */
package com.valvavo.android.bigdata.parser;

import com.valvavo.android.bigdata.request.BigDataResponseInfo;
import com.valvavo.android.parser.ResponseHandler;
import com.valvavo.android.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BigDataParser implements ResponseHandler {

    private BigDataResponseInfo response = null;

    @Override
    public void accept(Object object) {
        setResponse((BigDataResponseInfo) object);
    }

    @Override
    public Object parseLegacy(int statusCode, String response, Map headers) {
        return emptyResponse(statusCode, response, headers);
    }

    @Override
    public Object parse(int statusCode, String response, Map headers) {
        return parseResponseInfo(statusCode, response, headers);
    }

    public BigDataResponseInfo parseResponseInfo(int statusCode, String response, Map<String, String> headers) {
        this.response = new BigDataResponseInfo();
        try {
            JSONObject json = new JSONObject(response);
            // optBoolean returns false when "status" is missing or is not a boolean, so such a
            // reply counts as invalid.
            this.response.setValid(json.optBoolean("status"));
        } catch (JSONException e) {
            // On malformed JSON the error is logged and the info is returned without setValid
            // having been called.
            Logger.logError("BigDataParser", e);
        }
        return this.response;
    }

    public void setResponse(BigDataResponseInfo response) {
        this.response = response;
    }

    public BigDataResponseInfo emptyResponse(int statusCode, String response, Map<String, String> headers) {
        return null;
    }
}
