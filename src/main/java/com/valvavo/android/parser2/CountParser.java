/*
 * Reduces a response to its integer "count", which optInt gives as 0 when the key is absent or not
 * numeric.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class CountParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject json, Object partiallyParsedBaseObject) {
        return json.optInt("count");
    }
}
