package com.valvavo.android.parser.impl;

import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

/**
 * Product lookup: the style id of the "style" object, as text; null when the answer has none.
 */
public class LookupServiceParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject json, Object previous) {
        JSONObject style = json.optJSONObject("style");
        if (style == null || !style.has("id")) {
            return null;
        }
        return style.optString("id");
    }
}
