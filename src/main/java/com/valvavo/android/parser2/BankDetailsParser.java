/*
 * Maps a bank-details JSON response onto a single ProductSpec, copying each field as a string
 * through optString, so a missing key yields an empty string rather than an exception and no value
 * is validated.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.ProductSpec;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class BankDetailsParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject json, Object parent) {
        // A fresh holder is built on each call and the parent argument is ignored.
        ProductSpec responseHolder = new ProductSpec();
        responseHolder.setCode(json.optString("ifscCode"));
        responseHolder.setSize(json.optString("status"));
        responseHolder.setMaterial(json.optString("message"));
        responseHolder.setName(json.optString("bankName"));
        responseHolder.setDescription(json.optString("branchName"));
        responseHolder.setBrand(json.optString("city"));
        responseHolder.setType(json.optString("state"));
        responseHolder.setColor(json.optString("country"));
        responseHolder.setCare(json.optString("bankAddress"));
        return responseHolder;
    }

}
