/*
 * Wraps the response's redirectUrl in a new response object; a missing key gives an empty string
 * through optString, and response must be non-null.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.address.PhonePeUrlResponse;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class RedirectParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject response, Object result) {
        PhonePeUrlResponse redirEntry = new PhonePeUrlResponse();
        redirEntry.setRedirectUrl(response.optString("redirectUrl"));
        return redirEntry;
    }
}
