/*
 * Reads data.accuracy from a response into a KeyValuePair, with text as the key and accuracy_value
 * as the value. A missing data or accuracy object returns an empty pair.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.KeyValuePair;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class AccuracyParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject response, Object cls) {

        KeyValuePair keyValuePair = new KeyValuePair();
        JSONObject data = response.optJSONObject("data");
        if(data==null){
            return keyValuePair;
        }
        JSONObject accuracy = data.optJSONObject("accuracy");
        if(accuracy==null){
            return keyValuePair;
        }
        // optString gives an empty string for absent keys, so once accuracy exists both fields are
        // set.
        keyValuePair.setValue(accuracy.optString("accuracy_value"));
        keyValuePair.setKey(accuracy.optString("text"));
        return keyValuePair;
    }
}
