/*
 * Collects the products from every group of a "related" array into one AddressGroup, in group
 * order and then product order. Each entry reuses address-named fields: the id goes in name, the
 * product name in phone, the brand in email, MRP and discounted price in city and state, and a
 * resized image URL in country. The title comes from app config with a fallback, and the subtitle
 * is the entry count as text.
 */
package com.valvavo.android.parser2;

import android.content.res.Resources;

import com.valvavo.android.model.response.AddressEntry;
import com.valvavo.android.model.response.AddressGroup;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendedProductsParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject data, Object response) {
        AddressGroup recommendedProducts = new AddressGroup();
        ArrayList<AddressEntry> items = new ArrayList<>();
        // Reads "recommended_for_you" from the "messages" section of app config, falling back to
        // "RECOMMENDED FOR YOU".
        recommendedProducts.setTitle(MobileAppsConfig.getMobileAppsStorage().getString("messages", "recommended_for_you", "RECOMMENDED FOR YOU"));
        JSONArray related = data.optJSONArray("related");
        // A missing "related" array gives zero groups, an empty list and the subtitle "0".
        int numGroups = related == null ? 0 : related.length();
        for (int i = 0; i < numGroups; i++) {
            JSONObject group = related.optJSONObject(i);
            if (group != null) {
                final JSONArray products = group.optJSONArray("products");
                if (products != null) {
                    for (int j = 0; j < products.length(); j++) {
                        AddressEntry tempEntry = new AddressEntry();
                        final JSONObject additionalProductObject = products.optJSONObject(j);
                        // A null product slot still adds an empty AddressEntry, because the add
                        // sits outside this check, so such slots are counted in the subtitle.
                        if (additionalProductObject != null) {
                            tempEntry.setName(additionalProductObject.optString("id"));
                            tempEntry.setPhone(additionalProductObject.optString("name"));
                            JSONObject brand = additionalProductObject.optJSONObject("brand");
                            JSONObject priceObject = additionalProductObject.optJSONObject("price");
                            // Missing "brand", "price" or "defaultImage" objects leave the
                            // matching fields empty or zero.
                            tempEntry.setEmail(brand != null ? brand.optString("name") : "");
                            // optInt drops any fraction, so an MRP of 499.9 is stored as "499".
                            tempEntry.setCity("" + (priceObject != null ? priceObject.optInt("mrp") : 0));
                            tempEntry.setState("" + (priceObject != null ? priceObject.optInt("discounted") : 0));
                            String imageUrl;
                            int width;
                            int height;

                            JSONObject defaultImage = additionalProductObject.optJSONObject("defaultImage");
                            imageUrl = defaultImage != null ? defaultImage.optString("src") : "";
                            if (!StringHelper.isBlank(imageUrl)) {
                                // image width is 30% of the screen width
                                float newSizePercent = 0.3f;
                                // On a 1080-pixel-wide screen, width = (int)(1080 * 0.3f) = 324
                                // and height = (int)(324 / 0.729805) = 443.
                                width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * newSizePercent);
                                float ratio = 0.729805f;
                                height = (int) (width / ratio);

                                // A blank URL skips resizing and is stored as "".
                                imageUrl = AppHelper.buildImageUrl(imageUrl, height, width);

                            }
                            tempEntry.setCountry(imageUrl);
                        }
                        items.add(tempEntry);
                    }
                }
            }
        }
        recommendedProducts.setAddresses(items);
        recommendedProducts.setSubtitle(String.valueOf(items.size()));
        return recommendedProducts;
    }
}
