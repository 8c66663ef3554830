/*
 * Collects search suggestions from the data array into an ordered set: each entry's label becomes
 * the brand and its url the image url. Whether two entries count as repeats depends on
 * SearchSuggestion's equality.
 */
package com.valvavo.android.parser.impl;

import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search suggestions: "data" holds {label, url} entries, kept in the server's order without
 * repeats.
 */
public class AutoSuggestParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject json, Object previous) {
        LinkedHashSet<SearchSuggestion> suggestions = new LinkedHashSet<>();
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // Skips non-object entries and entries with a missing or empty label.
                if (item == null || item.optString("label").isEmpty()) {
                    continue;
                }
                SearchSuggestion suggestion = new SearchSuggestion();
                suggestion.setBrand(item.optString("label"));
                // The product name and prices are set to empty strings rather than left unset.
                suggestion.setProductName("");
                suggestion.setPrice("");
                suggestion.setOldPrice("");
                suggestion.setImageUrl(item.optString("url"));
                suggestions.add(suggestion);
            }
        }
        // A missing data array yields an empty set, never null.
        return suggestions;
    }
}
