/*
 * Reads a "bestPrice" coupon block from a response and stores it as the price range of the
 * Product2 given to the constructor, returning that same product. buildBestPrice gathers the
 * coupon code, message, discounted price and display rows into a VariantResponse. It also copies
 * those values into a ContactInfo kept under the key "default". The product's id is read during
 * the build, so the product must be set before parsing.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.ContactInfo;
import com.valvavo.android.model.response.VariantResponse;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.StringHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BestPriceParser extends BaseResponseParser {

    /**
     * Product updated in place by each parse and returned from parseResponse.
     */
    private Product2 style;

    public BestPriceParser(Product2 style){
        this.style = style;
    }

    @Override
    protected Object parseResponse(JSONObject json, Object object) {
        VariantResponse bestPrice = buildBestPrice(json);
        // When no coupon applies, buildBestPrice returns null and the price range is set to null.
        style.setPriceRange(bestPrice);
        return style;
    }

    private VariantResponse buildBestPrice(JSONObject resJson) {
        JSONObject jsonObject = resJson.optJSONObject("bestPrice");
        // A result is built only when a bestPrice object exists and its couponCode is non-blank;
        // otherwise the method returns null.
        if(jsonObject != null && !StringHelper.isBlank(jsonObject.optString("couponCode"))) {
            VariantResponse variantResponse = new VariantResponse();
            JSONArray array = jsonObject.optJSONArray("display");
            JSONObject priceJson = jsonObject.optJSONObject("price");
            StringBuilder sbdetails = new StringBuilder();
            for(int i=0; array != null && i<array.length();i++){
                JSONObject displayRow = array.optJSONObject(i);
                String label = displayRow.optString("label");
                // Rows labelled "Coupon code:" (any case) are left out of the display text; the
                // code itself goes into message below.
                if(label != null && !label.equalsIgnoreCase("Coupon code:")){
                    String value = displayRow.optString("value");
                    sbdetails.append(label);
                    sbdetails.append(" ");
                    // Each kept row adds "label value ", so rows (Save, 200) and (Coupon code:, X)
                    // give "Save 200 ".
                    sbdetails.append(value);
                    sbdetails.append(" ");
                }
            }
            // status holds the discounted price, or an empty string when there is no price object.
            variantResponse.setStatus(priceJson != null ? priceJson.optString("discounted") : "");
            variantResponse.setUrl(sbdetails.toString());
            variantResponse.setTitle(jsonObject.optString("message"));
            variantResponse.setMessage(jsonObject.optString("couponCode"));
            HashMap<String, ContactInfo> infoHashMap = new HashMap<>();
            ContactInfo contactInfo = new ContactInfo();
            // The ContactInfo repeats the response fields: name is the coupon code, code the
            // product id, phone the display text and email the discounted price.
            contactInfo.setName(variantResponse.getMessage());
            contactInfo.setCode(style.getId());
            contactInfo.setPhone(variantResponse.getUrl());
            contactInfo.setEmail(variantResponse.getStatus());
            infoHashMap.put("default", contactInfo);
            variantResponse.setVariantMap(infoHashMap);
            return variantResponse;
        }
        return null;
    }
}
