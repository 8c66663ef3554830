/*
 * Ignores the JSON entirely and always returns null as the parsed result.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class NullParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject json, Object partiallyParsedBaseObject) {
        return null;
    }
}
