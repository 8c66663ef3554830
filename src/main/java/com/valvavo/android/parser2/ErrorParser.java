/*
 * Reads error bodies. A normal response yields a NamedCount holding the "message" text.
 * buildServerError builds an error ResponseHolder from the body's "code", "httpCode" and
 * "message", then attaches a NamedCount with the final message and the body's code.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.NamedCount;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.Map;

import org.json.JSONObject;

public class ErrorParser extends BaseResponseParser
{
    @Override
    protected Object parseResponse(JSONObject json, Object data)
    {
        NamedCount nc = new NamedCount();
        nc.setName(json.optString("message"));
        return nc;
    }

    @Override
    protected ResponseHolder buildServerError(int code, JSONObject json, Map<String, String> head)
    {
        // An absent "code" or "httpCode" becomes -1 before formatting; the HTTP status passed in
        // as code is kept separately.
        int resp = json.optInt("code", -1);
        String msg = formatErrorMessage(resp, json.optInt("httpCode", -1), json.optString("message"));

        ResponseHolder rp = createErrorResponse(resp, msg, code);

        NamedCount nc = new NamedCount();
        nc.setName(rp.getMessage());
        nc.setCount(resp);
        rp.setRawData(nc);

        return rp;
    }
}
