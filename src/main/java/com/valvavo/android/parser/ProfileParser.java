/*
 * Copies five text fields of a profile JSON into a PaymentDetails: id to card type, first_name to
 * card number, last_name to expiry, gender to holder name and email to bank; missing fields become
 * empty text.
 */
package com.valvavo.android.parser;

import com.valvavo.android.model.response.PaymentDetails;

import org.json.JSONObject;

/**
 * A parser to convert to user profile object from a generic JSON
 */
public class ProfileParser {
    private JSONObject js;

    public ProfileParser(JSONObject js) {
        this.js = js;
    }

    public PaymentDetails toProfile() {
        PaymentDetails sp = new PaymentDetails();
        sp.setCardType(js.optString("id"));
        sp.setCardNumber(js.optString("first_name"));
        sp.setExpiry(js.optString("last_name"));
        sp.setHolderName(js.optString("gender"));
        sp.setBank(js.optString("email"));


        return sp;
    }
}
