/*
 * Attaches shipping-charge settings from the response's "data" object to a CartData as string
 * extras. parseResponse reuses the partially parsed object when it is a CartData, otherwise starts
 * a new one, and putIfPresent copies each of four dotted keys unless StringHelper.isBlankOrNa
 * returns true for its value.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.voucher.CartData;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.ParcelableMap;
import com.valvavo.android.util.StringHelper;

import org.json.JSONObject;

public class ShippingChargesParser extends BaseResponseParser {

    @Override protected Object parseResponse(JSONObject json, Object partiallyParsedBaseObject) {

        CartData cartData = null;
        // The instanceof test alone already excludes null; reusing the object keeps the fields of
        // a CartData supplied by the caller.
        if (partiallyParsedBaseObject != null && partiallyParsedBaseObject instanceof CartData) {
            cartData = (CartData) partiallyParsedBaseObject;
        } else {
            cartData = new CartData();
        }

        if (json != null && json.optJSONObject("data") != null) {
            JSONObject dataObject = json.optJSONObject("data");

            ParcelableMap<String, String> extras = new ParcelableMap<String, String>();

            putIfPresent("shipping.charges.amount",
                    dataObject.optString("shipping.charges.amount"), extras);
            putIfPresent("shipping.charges.nextDayDelivery",
                    dataObject.optString("shipping.charges.nextDayDelivery"), extras);
            putIfPresent("shipping.charges.sameDayDelivery",
                    dataObject.optString("shipping.charges.sameDayDelivery"), extras);
            putIfPresent("shipping.charges.cartlimit",
                    dataObject.optString("shipping.charges.cartlimit"), extras);

            // setExtras replaces earlier extras with this fresh map even when it ends up empty;
            // without "data" the extras stay as they were.
            cartData.setExtras(extras);
        }

        return cartData;

    }

    private void putIfPresent(String key, String stringValue, ParcelableMap<String, String> extras) {
        if (!StringHelper.isBlankOrNa(stringValue)) {
            extras.put(key, stringValue);
        }
    }

}
