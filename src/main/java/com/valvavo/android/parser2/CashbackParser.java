/*
 * Builds a PriceBreakup from the "data" object: the cashback amount divided by 100, the final
 * amount as quantity, and the eligibility percentage string in the currency field. When "data" is
 * absent an empty PriceBreakup is returned.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.PriceBreakup;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class CashbackParser extends BaseResponseParser {


    @Override
    protected Object parseResponse(JSONObject response, Object input) {

        PriceBreakup priceBreakup=new PriceBreakup();

        JSONObject data = response.optJSONObject("data");

        if (data != null) {
            String login = data.optString("login");
            // optInt truncates any fraction before the division, and the division is done in
            // double, so 2550 becomes 25.5 rather than 25.
            double value=data.optInt("cashbackAmount");
            priceBreakup.setAmount(value/100);
            String eligibilityMessage = data.optString("eligibilityMessage");
            int finalAmount = data.optInt("finalAmount");
            priceBreakup.setQuantity(finalAmount);
            String eligibilityPercentage = data.optString("eligibilityPercentage");
            priceBreakup.setCurrency(eligibilityPercentage);
            String eligibilityType = data.optString("eligibilityType");
        }

        JSONObject status = response.optJSONObject("status");
        if (status != null) {
            int statusCode = status.optInt("statusCode");
            String statusMessage = status.optString("statusMessage");
            String statusType = status.optString("statusType");
        }
        return priceBreakup;
    }

}
