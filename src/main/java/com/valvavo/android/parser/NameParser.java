/*
 * Returns the response's "name" text as the parsed raw data, or "" when the object is null or
 * lacks that key.
 */
package com.valvavo.android.parser;

import org.json.JSONObject;

/**
 * Parses the "name" field of a response.
 */
public class NameParser extends BaseResponseParser {

    public static String getName(final JSONObject obj) {
        return (obj != null && obj.optString("name") != null) ? obj.optString("name") : "";
    }

    @Override
    protected Object parseResponse(final JSONObject res, final Object data) {
        return getName(res);
    }

}
