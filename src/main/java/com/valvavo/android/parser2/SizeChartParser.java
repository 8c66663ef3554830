/*
 * Builds a size chart table into an ItemDetail from a sizes array. The sizes list is the header
 * row: an empty corner cell, then the first entry's size names with the label-matching one first,
 * then its other sizes, then measurement names. Each array entry becomes one Tags row whose values
 * follow the same column order. Only the first entry shapes the header and the unit flags.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.details.ItemDetail;
import com.valvavo.android.model.response.details.Tags;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SizeChartParser extends BaseResponseParser {

    private ItemDetail parseSizeChart(JSONArray array) {

        ItemDetail detail = new ItemDetail();

        ArrayList<String> colSize = new ArrayList<String>();
        // Empty or null input returns a bare ItemDetail with none of the fields below set.
        if (array == null || array.length() == 0) {
            return detail;
        }
        ArrayList<String> customSize = new ArrayList<String>();
        colSize.add("");
        JSONArray sizeArray = array.optJSONObject(0).optJSONArray("allSizesList");

        // Quantity counts the sizes in the first entry's allSizesList.
        detail.setQuantity(sizeArray == null ? 0 : sizeArray.length());

        ArrayList<Tags> tagsEntries = new ArrayList<Tags>();
        // allSizes tag for each entries
        for (int i = 0; i < array.length(); i++) {
            JSONObject sizeObject = array.optJSONObject(i);
            JSONArray customArray = sizeObject.optJSONArray("measurements");
            sizeArray = sizeObject.optJSONArray("allSizesList");

            Tags diemensions = new Tags();
            ArrayList<String> dimenstionTagData = new ArrayList<String>();
            ArrayList<String> sizeListTagData = new ArrayList<String>();

            for (int j = 0; j < (sizeArray == null ? 0 : sizeArray.length()); j++) {
                if (sizeArray.optJSONObject(j) != null) {
                    String size = sizeArray.optJSONObject(j).optString("size", "");
                    // Example: label "38", sizes {S,"36"} and {M,"38"}, measurement
                    // {Chest,Inches,"40"} give header ["", "M", "S", "Chest"] and row ["38", "36",
                    // "40"], because matching values are placed before the rest.
                    if (sizeArray.optJSONObject(j).optString("sizeValue").equalsIgnoreCase(sizeObject.optString("label"))) {
                        dimenstionTagData.add(sizeArray.optJSONObject(j).optString("sizeValue"));
                        if (i == 0) {
                            colSize.add(size);
                        }
                    } else {
                        sizeListTagData.add(sizeArray.optJSONObject(j).optString("sizeValue"));
                        if (i == 0) {
                            customSize.add(size);
                        }
                    }
                }
            }

            if (i == 0) {
                colSize.addAll(customSize);
            }

            dimenstionTagData.addAll(sizeListTagData);

            for (int j = 0; j < (customArray == null ? 0 : customArray.length()); j++) {
                if (customArray.optJSONObject(j) != null) {
                    if (i == 0) {
                        String size = customArray.optJSONObject(j).optString("name", "");
                        String key = customArray.optJSONObject(j).optString("unit");
                        // Both flags are rewritten per measurement, so they reflect the unit of
                        // the first entry's last measurement: Inches sets wishlisted, cm sets
                        // selected.
                        detail.setWishlisted(key.equalsIgnoreCase("Inches") ? true : false);
                        detail.setSelected(key.equalsIgnoreCase("cm") ? true : false);
                        colSize.add(size);
                    }
                    dimenstionTagData.add(customArray.optJSONObject(j).optString("value"));
                }
            }

            diemensions.setTags(dimenstionTagData);
            tagsEntries.add(diemensions);
        }

        detail.setVariants(tagsEntries);
        detail.setReturnable(false);
        detail.setAvailable(true);
        detail.setSizes(colSize);


        return detail;
    }


    @Override
    protected Object parseResponse(JSONObject object, Object cls) {
        JSONArray array = object.optJSONArray("sizes");
        return parseSizeChart(array);
    }
}
