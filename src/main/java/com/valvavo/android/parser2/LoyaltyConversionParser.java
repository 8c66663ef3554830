package com.valvavo.android.parser2;

import org.json.JSONObject;

import com.valvavo.android.model.request.ParcelableOffer;
import com.valvavo.android.model.response.CheckoutData;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.StringHelper;

public class LoyaltyConversionParser extends BaseResponseParser {


    @Override
    protected Object parseResponse(JSONObject response, Object json) {
        // The second argument must be a CheckoutData or null; null gets a fresh one, and any other
        // type throws ClassCastException.
        CheckoutData checkoutData = (CheckoutData) json;
        if (checkoutData == null) {
            checkoutData = new CheckoutData();
        }

        String activePoints = response.optString("activePoints");

        String conversionFactor = response.optString("conversionFactor");

        if (!StringHelper.isBlank(conversionFactor) && !StringHelper.isBlank(activePoints)) {
            // Float.valueOf throws NumberFormatException for non-numeric text, which propagates
            // out of parseResponse. Example: factor "0.25" and points "400" give 100.0, stored as
            // "100.0" in both code and title.
            float v = Float.valueOf(conversionFactor) * Float.valueOf(activePoints);
            // A zero or negative product leaves any existing points offer on checkoutData
            // untouched.
            if (v > 0) {
                String credits = String.valueOf(v);
                ParcelableOffer offer = new ParcelableOffer();
                offer.setActive(true);
                offer.setCode(credits);
                offer.setAmount("");
                offer.setTitle(credits);
                checkoutData.setValvavoPoints(offer);
            }
        }
        return checkoutData;
    }
}
