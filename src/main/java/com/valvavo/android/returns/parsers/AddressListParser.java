/*
 * Turns an address-list response into a list of DeliveryOption objects, one per element of the
 * "addresses" array, which parseResponse hands back. Nested "state", "country" and "user" objects
 * supply the state name and code, the country code, and the name and mobile number. Fields with no
 * source, such as last name and country, are set to empty strings.
 */
package com.valvavo.android.returns.parsers;

import com.valvavo.android.model.response.DeliveryOption;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Address List Parser
 *
 */

public class AddressListParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject response, Object previousData) {
        return parseAddresses(response, previousData);
    }

    /**
     * Returns an empty list when "addresses" is missing, and previousData is not read. Each array
     * element must be an object holding "state", "country" and "user" objects, because all three
     * are dereferenced without checks.
     */
    protected ArrayList<DeliveryOption> parseAddresses(JSONObject response, Object previousData) {
        ArrayList<DeliveryOption> deliveryOptions = new ArrayList<>();
        JSONArray addressesArray = response.optJSONArray("addresses");

        if(addressesArray != null) {
            for(int i = 0; i < addressesArray.length(); i++) {
                DeliveryOption address = new DeliveryOption();
                JSONObject addressObj = addressesArray.optJSONObject(i);

                JSONObject stateObj = addressObj.optJSONObject("state");
                JSONObject countryObj = addressObj.optJSONObject("country");
                JSONObject userObj = addressObj.optJSONObject("user");

                address.setCode(addressObj.optString("id"));
                address.setName(userObj.optString("name"));
                address.setLastName("");
                address.setAddressLine1(addressObj.optString("streetAddress"));
                address.setAddressLine2(addressObj.optString("locality"));
                address.setCity(addressObj.optString("city"));
                address.setState(stateObj.optString("name"));
                address.setStateCode(stateObj.optString("code"));
                address.setPostcode(addressObj.optString("pincode"));
                address.setPrimary(addressObj.optBoolean("isDefault", false));
                String mobile = userObj.optString("mobile");

                // A mobile that StringHelper judges blank or zero is stored as an empty phone
                // instead of the raw value.
                if(StringHelper.isBlankOrZero(mobile)) {
                    mobile = "";
                }
                address.setPhone(mobile);
                address.setCountry("");
                address.setAddressType(addressObj.optString("addressType"));
                address.setCountryCode(countryObj.optString("code"));

                // optString yields an empty string for a missing "addressType", so this comparison
                // never sees null. Only "OFFICE", in any letter case, marks an office.
                address.setOffice(address.getAddressType().equalsIgnoreCase("OFFICE"));
                // A missing "score" defaults to "VALID". Any other value, an empty one included,
                // marks the address invalid.
                String flag = addressObj.optString("score", "VALID");
                address.setValid("VALID".equalsIgnoreCase(flag) ? true : false);

                deliveryOptions.add(address);
            }
        }
        return deliveryOptions;
    }
}
