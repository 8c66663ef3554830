/*
 * Extracts a style id by walking data, then the entry under the SKU given at construction, then
 * its "simples" array, then the first simple's "styleID". Returns null as soon as any step along
 * that path is missing.
 */
package com.valvavo.android.parser2;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valvavo.android.parser.BaseResponseParser;

public class StyleIdParser extends BaseResponseParser {

    /**
     * Key looked up directly inside "data"; it must match the server's key text exactly.
     */
    String productKey = null;

    public StyleIdParser(String skuId) {
        this.productKey = skuId;
    }

    @Override
    protected Object parseResponse(JSONObject response, Object input) {
        JSONObject data = response.optJSONObject("data");
        if (data != null) {
            if (data.has(productKey)) {
                JSONObject productInfo = data.optJSONObject(productKey);
                if (productInfo != null) {
                    if (productInfo.has("simples")) {
                        JSONArray simples = productInfo.optJSONArray("simples");
                        // Only the first simple is read; an empty array returns null. A simple
                        // without "styleID" returns "" from optString rather than null.
                        if (simples != null && simples.length() > 0) {
                            JSONObject simple = simples.optJSONObject(0);
                            if (simple != null) {
                                String styleId = simple.optString("styleID");
                                return styleId;
                            }
                        }
                    }

                }
            }

        }
        return null;
    }
}
