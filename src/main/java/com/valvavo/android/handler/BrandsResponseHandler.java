/*
 * Turns the brands payload into an alphabetical index. It reads the "brands" array, or "data" when
 * that is absent, and keeps each entry with a non-blank name. It sorts those brands by name,
 * ignoring letter case, and files them into a LinkedHashMap of buckets keyed by first character.
 * The bucket order becomes the index-key list, so keys and brands come out in the same sorted
 * order.
 */
package com.valvavo.android.handler;

import com.valvavo.android.model.response.Brand;
import com.valvavo.android.model.response.BrandsResponse;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Reads the brands list ({@code brands[{id,name,url}]}) into a BrandsResponse grouped A-Z: one
 * index key per upper-cased first letter ("#" for anything else), brands sorted by name.
 */
public class BrandsResponseHandler extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject json, Object partiallyParsedBaseObject) {
        JSONArray array = json.optJSONArray("brands");
        if (array == null) {
            array = json.optJSONArray("data");
        }
        ArrayList<Brand> brands = new ArrayList<>();
        // A payload with neither array yields an empty map and an empty key list, not an error.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null && !StringHelper.isBlank(obj.optString("name"))) {
                Brand brand = new Brand();
                // Trimming here means the sort and the bucket key use the first visible character;
                // a leading space would otherwise push the brand into "#".
                brand.setName(obj.optString("name").trim());
                brand.setUrl(obj.optString("url"));
                // An entry without an "id" uses its url as the id.
                brand.setId(obj.optString("id", obj.optString("url")));
                brands.add(brand);
            }
        }
        Collections.sort(brands, new Comparator<Brand>() {
            @Override
            public int compare(Brand a, Brand b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        LinkedHashMap<String, ArrayList<Brand>> brandsMap = new LinkedHashMap<>();
        for (Brand brand : brands) {
            // For example, "adidas" files under "A", while "7 For All" or "&Co" falls to "#". The
            // "#" bucket appears wherever its first brand falls in the sorted order.
            char first = Character.toUpperCase(brand.getName().charAt(0));
            String key = Character.isLetter(first) ? String.valueOf(first) : "#";
            if (!brandsMap.containsKey(key)) {
                brandsMap.put(key, new ArrayList<Brand>());
            }
            brandsMap.get(key).add(brand);
        }
        BrandsResponse response = new BrandsResponse();
        response.setBrandsMap(brandsMap);
        response.setIndexKeys(new ArrayList<>(brandsMap.keySet()));
        return response;
    }
}
