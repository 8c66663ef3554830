/*
 * Returns "points" as an int, 0 when absent or, through optInt, not numeric.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class PointsParser extends BaseResponseParser {

    @Override protected Object parseResponse(JSONObject json, Object partiallyParsedBaseObject) {
        return json.has("points") ? json.optInt("points") : 0;
    }
}
