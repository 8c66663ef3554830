/*
 * Maps a response's "data" object onto a CartSummary: the filter name becomes the title, the image
 * the footer, and the non-blank "value" strings the codes. Without "data" a fresh CartSummary is
 * returned untouched.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.CartSummary;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterDataParser extends BaseResponseParser {

    @Override protected Object parseResponse(JSONObject json, Object partiallyParsedBaseObject) {
        JSONObject data = json.optJSONObject("data");

        CartSummary model = new CartSummary();
        if (data != null) {
            model.setTitle(data.optString("filter"));
            model.setFooter(data.optString("image"));

            // setCodes is called only when "value" is an array, so a missing array leaves the
            // codes unset rather than empty.
            JSONArray valueArray = data.optJSONArray("value");
            if (valueArray != null) {
                ArrayList<String> values = new ArrayList<String>();
                for (int k = 0; k < valueArray.length(); k++) {
                    String value = valueArray.optString(k);
                    if (!StringHelper.isBlank(value)) {
                        values.add(value.toString());
                    }
                }
                model.setCodes(values);
            }
        }
        return model;
    }
}
