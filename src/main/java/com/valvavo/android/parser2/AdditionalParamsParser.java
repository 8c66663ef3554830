/*
 * Maps the "additionalParams" object onto a FormField, putting status in hint, state in value,
 * message in name and responseCode in error; when the object is absent an empty FormField is
 * returned instead of null.
 */
package com.valvavo.android.parser2;

import org.json.JSONObject;

import com.valvavo.android.model.response.FormField;
import com.valvavo.android.parser.BaseResponseParser;

public class AdditionalParamsParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject response, Object input) {
        FormField formField = new FormField();
        JSONObject data = response.optJSONObject("additionalParams");
        if (data != null) {
            formField.setHint(data.optString("status"));
            formField.setValue(data.optString("state"));
            formField.setName(data.optString("message"));
            formField.setError(data.optString("responseCode"));
        }
        return formField;
    }
}
