/*
 * Builds a ProductBundle from the response. The header, the primary and secondary items and each
 * entry of "items" go through parseItem, which copies eight text fields into a ResponseStatusInfo.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.ProductBundle;
import com.valvavo.android.model.response.ResponseStatusInfo;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "show me more" options of a catalog product as ShowMeMoreActivity shows them: the header
 * (whose detail names the option images), the primary and secondary items and the options.
 */
public class ShowMeMoreParser extends BaseResponseParser {

    @Override protected Object parseResponse(JSONObject json, Object partiallyParsedBaseObject) {
        ProductBundle bundle = new ProductBundle();
        // A missing object gives a null header, primary item or secondary item, because parseItem
        // returns null for it.
        bundle.setHeader(parseItem(json.optJSONObject("header")));
        bundle.setPrimaryItem(parseItem(json.optJSONObject("primaryItem")));
        bundle.setSecondaryItem(parseItem(json.optJSONObject("secondaryItem")));
        ArrayList<ResponseStatusInfo> items = new ArrayList<ResponseStatusInfo>();
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries that are not JSON objects are skipped rather than added as nulls, so the
            // list holds only parsed items.
            if (array.optJSONObject(i) != null) {
                items.add(parseItem(array.optJSONObject(i)));
            }
        }
        bundle.setItems(items);
        return bundle;
    }

    private static ResponseStatusInfo parseItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        ResponseStatusInfo item = new ResponseStatusInfo();
        // optString gives "" for a missing key, so an item's absent fields read as empty strings,
        // not null.
        item.setDescription(json.optString("description"));
        item.setDetail(json.optString("detail"));
        item.setImageKey(json.optString("imageKey"));
        item.setValue(json.optString("value"));
        item.setLabel(json.optString("label"));
        item.setFilterName(json.optString("filterName"));
        item.setUrl(json.optString("url"));
        item.setSubtitle(json.optString("subtitle"));
        return item;
    }
}
