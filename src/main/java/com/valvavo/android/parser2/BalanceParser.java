/*
 * Puts the account's total balance onto checkout data as credits, reusing the CheckoutData passed
 * in as the previous response or creating a new one.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.request.ParcelableAmount;
import com.valvavo.android.model.response.CheckoutData;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class BalanceParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject data, Object response) {
        // Any non-null previous response is cast to CheckoutData, so this parser must only follow
        // a step that produces that type.
        CheckoutData checkoutData = ((response!=null)?(CheckoutData) response:null);
        if(checkoutData == null){
            checkoutData = new CheckoutData();
        }
        double totalBalance = data.optDouble("totalBalance");
        // optDouble yields NaN when "totalBalance" is missing or not numeric, and NaN > 0.0 is
        // false. Credits are therefore set only for a positive balance, and otherwise any credits
        // already on a reused object stay as they were.
        if(totalBalance > 0.0){
            ParcelableAmount parcelableAmount = new ParcelableAmount();
            // Double.toString renders a balance of 150 as "150.0".
            parcelableAmount.setPrice(Double.toString(totalBalance));
            parcelableAmount.setCurrency("");
            parcelableAmount.setFlag(true);
            parcelableAmount.setValue("");
            checkoutData.setValvavoCredits(parcelableAmount);
        }
        return checkoutData;
    }
}
