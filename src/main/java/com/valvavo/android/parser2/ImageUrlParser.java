/*
 * Returns data.url as a string; when the response or its data object is null it returns null,
 * because response is reassigned inside the condition.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class ImageUrlParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject response, Object responseHolder) {
        if(response!=null && ((response = response.optJSONObject("data"))!=null)){
            return response.optString("url");
        }
        return response;
    }
}
