/*
 * Returns Boolean true only when "score" equals "VALID" ignoring case, and false for a missing,
 * blank or other score.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.StringHelper;

import org.json.JSONObject;

public class ScoreValidityParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject data, Object response) {
        String scoreValue = data.optString("score");
        return !StringHelper.isBlank(scoreValue) && scoreValue.equalsIgnoreCase("VALID");
    }
}
