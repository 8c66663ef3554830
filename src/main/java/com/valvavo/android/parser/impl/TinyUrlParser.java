package com.valvavo.android.parser.impl;

import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

/**
 * Short link: "tinyUrl", or "shortUrl" when that is missing.
 */
public class TinyUrlParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject json, Object previous) {
        String url = json.optString("tinyUrl");
        return url.isEmpty() ? json.optString("shortUrl", null) : url;
    }
}
