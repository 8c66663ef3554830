/*
 * Reads a brand list into FilterOption entries: each is enabled, its label and value are the
 * brand's name, its key is the url and its count is count.
 */
package com.valvavo.android.parser.impl;

import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Top brands of a category as brand filter options: "brands" holds {name, url, count}.
 */
public class TopBrandsParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject json, Object previous) {
        ArrayList<FilterOption> brands = new ArrayList<>();
        JSONArray list = json.optJSONArray("brands");
        // When brands is absent, the data array is read instead; if both are missing, the result
        // is an empty list.
        if (list == null) {
            list = json.optJSONArray("data");
        }
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject brand = list.optJSONObject(i);
                // Skips non-object entries; missing fields become empty strings or 0.
                if (brand == null) {
                    continue;
                }
                FilterOption option = new FilterOption();
                option.setLabel(brand.optString("name"));
                option.setValue(brand.optString("name"));
                option.setKey(brand.optString("url"));
                option.setCount(brand.optInt("count"));
                option.setEnabled(true);
                brands.add(option);
            }
        }
        return brands;
    }
}
