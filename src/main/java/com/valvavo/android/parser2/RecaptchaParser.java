/*
 * Copies a verification response into a FlaggedLabel: "success" as the flag, "challenge_ts" as
 * title and "apk_package_name" as subtitle, with missing fields giving false or empty strings.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.FlaggedLabel;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class RecaptchaParser extends BaseResponseParser
{
    @Override
    protected Object parseResponse(JSONObject json, Object data)
    {
        FlaggedLabel fl = new FlaggedLabel();
        fl.setFlag(json.optBoolean("success"));
        fl.setTitle(json.optString("challenge_ts"));
        fl.setSubtitle(json.optString("apk_package_name"));
        return fl;
    }
}
