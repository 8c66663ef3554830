package com.valvavo.android.parser.impl;

import com.valvavo.android.model.response.Badge;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.Map;

import org.json.JSONObject;

/**
 * Pay-later eligibility answer as a badge: its text is the server's message, and it is enabled
 * when the order is not eligible (the payment screen then sends the user back to the bag).
 */
public class ApiResponseParserStub extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject json, Object previous) {
        return toBadge(json);
    }

    @Override
    protected com.valvavo.android.model.response.ResponseHolder buildServerError(int eventType, JSONObject response, Map<String, String> params) {
        com.valvavo.android.model.response.ResponseHolder holder = super.buildServerError(eventType, response, params);
        holder.setRawData(toBadge(response));
        return holder;
    }

    private static Badge toBadge(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        JSONObject source = data != null ? data : json;
        Badge badge = new Badge();
        badge.setText(source.optString("message", json.optString("message")));
        badge.setEnabled(!source.optBoolean("eligible", true));
        return badge;
    }
}
