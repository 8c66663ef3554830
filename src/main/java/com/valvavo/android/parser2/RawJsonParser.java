/*
 * Returns the response re-serialised as a compact JSON string through toString.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class RawJsonParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject json, Object partiallyParsedBaseObject) {
        return json.toString();
    }
}
