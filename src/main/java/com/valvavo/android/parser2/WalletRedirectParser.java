/*
 * Copies six strings from a wallet redirect response into an Address2, using address fields as
 * slots: balance, mobile, redirect URL, status, wallet name and login go into line1, line2, city,
 * state, postcode and country, with "" for any missing key.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.Address2;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class WalletRedirectParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject data, Object response) {
        Address2 redirectData = new Address2();
        redirectData.setLine1(data.optString("balance"));
        redirectData.setLine2(data.optString("mobile"));
        redirectData.setCity(data.optString("redirectUrl"));
        redirectData.setState(data.optString("status"));
        redirectData.setPostcode(data.optString("walletName"));
        redirectData.setCountry(data.optString("login"));
        return redirectData;
    }
}
