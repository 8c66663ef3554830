/*
 * Flattens grouped swatch entries from a response into one ordered set of SwatchGroup objects.
 * Each entry carries its group's name as badge and the three colours read from the cc object,
 * which fall back to fixed hex defaults when cc or a key is absent. A LinkedHashSet keeps input
 * order and drops entries that SwatchGroup's equals and hashCode treat as duplicates.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.SwatchGroup;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwatchGroupParser extends BaseResponseParser {

    /**
     * A null entry yields null so the caller can skip it. JSON keys map to setters as written, for
     * example join to old price, noun to price and iconUrl to link url.
     */
    private SwatchGroup parseEntry(JSONObject root) {
        if (root == null) {
            return null;
        }
        SwatchGroup swatchGroup = new SwatchGroup();

        swatchGroup.setBrand(root.optString("name"));
        swatchGroup.setOldPrice(root.optString("join"));
        swatchGroup.setPrice(root.optString("noun"));
        swatchGroup.setProductName(root.optString("sufx"));
        swatchGroup.setImageUrl(root.optString("action"));
        swatchGroup.setLinkUrl(root.optString("iconUrl"));
        swatchGroup.setTag(root.optString("count"));

        return swatchGroup;
    }

    @Override
    protected Object parseResponse(JSONObject response, Object cls) {
        // These defaults stay when cc is missing or not an object, and the optString defaults
        // cover any single missing key.
        String titleColor = "#666666";
        String priceColor = "#333333";
        String oldPriceColor = "#333333";
        if (response.has("cc")) {
            JSONObject cc = response.optJSONObject("cc");
            if (cc != null) {
                titleColor = cc.optString("ct", "#666666");
                priceColor = cc.optString("j", "#333333");
                oldPriceColor = cc.optString("n", "#333333");
            }
        }

        Set<SwatchGroup> swatchGroups = new LinkedHashSet<>();
        if (response.has("groups")) {
            JSONArray swatches = response.optJSONArray("groups");
            if (swatches != null && swatches.length() > 0) {
                for (int i = 0; i < swatches.length(); i++) {
                    JSONObject swatchJSon = swatches.optJSONObject(i);
                    // Non-object groups are skipped, and groups without entries add nothing.
                    if (swatchJSon == null) continue;
                    String title = swatchJSon.optString("name");
                    JSONArray entries = swatchJSon.optJSONArray("entries");
                    if (entries != null && entries.length() > 0) {
                        for (int index = 0; index < entries.length(); index++) {
                            SwatchGroup swatchGroup = parseEntry(entries.optJSONObject(index));
                            if (swatchGroup == null) {
                                continue;
                            } else {
                                swatchGroup.setBadge(title);
                                swatchGroup.setTitleColor(titleColor);
                                swatchGroup.setPriceColor(priceColor);
                                swatchGroup.setOldPriceColor(oldPriceColor);
                                swatchGroups.add(swatchGroup);
                            }
                        }
                    }
                }
            }
        }
        return swatchGroups;
    }
}
