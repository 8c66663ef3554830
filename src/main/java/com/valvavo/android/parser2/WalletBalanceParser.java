/*
 * Builds a ProductOption from a wallet balance response, with balance as the value,
 * migrationStatus as the label and a fixed wallet name. Missing keys become empty strings through
 * optString, and response must be non-null.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.ProductOption;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class WalletBalanceParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject response, Object result) {
        return parseBalance(response);
    }

    private ProductOption parseBalance(JSONObject response) {
        ProductOption option = new ProductOption();
        option.setValue(response.optString("balance"));
        option.setName("PhonePe");
        option.setLabel(response.optString("migrationStatus"));
        return option;
    }
}
