package com.valvavo.android.parser.impl;

import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Visual filters as filter options: "data" holds {name, url, imageUrl}; the image goes to extra.
 */
public class VisualFiltersParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject json, Object previous) {
        ArrayList<FilterOption> filters = new ArrayList<>();
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                FilterOption option = new FilterOption();
                option.setLabel(item.optString("name"));
                option.setValue(item.optString("url"));
                option.setExtra(item.optString("imageUrl"));
                option.setEnabled(true);
                filters.add(option);
            }
        }
        return filters;
    }
}
