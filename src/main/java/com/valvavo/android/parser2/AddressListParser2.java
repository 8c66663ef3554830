/*
 * Turns an "addresses" JSON array into a list of CustomerAddress objects, one per entry, in array
 * order. parseResponse ignores the previous response and hands the payload to parseAddresses,
 * which builds a new list on every call. Several values land in setters whose names don't match
 * the data, so any code that reads these objects back must use the same field mapping.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.address.CustomerAddress;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressListParser2 extends BaseResponseParser {

    /**
     * When "addresses" is absent or is not an array, the loop is skipped and an empty list is
     * returned, never null. Each entry, and its "state", "country" and "user" members, is
     * dereferenced directly, so all four are expected to be JSON objects.
     */
    private List<CustomerAddress> parseAddresses(JSONObject data) {
        List<CustomerAddress> customerAddresses = new ArrayList<>();
        JSONArray addresses = data.optJSONArray("addresses");
        if(addresses != null) {
            for (int i = 0; i < addresses.length(); i++) {
                CustomerAddress customerAddress = new CustomerAddress();
                JSONObject temp = addresses.optJSONObject(i);
                JSONObject state = temp.optJSONObject("state");
                JSONObject country = temp.optJSONObject("country");
                JSONObject user = temp.optJSONObject("user");
                // Setter names differ from the data stored: id, state name, pincode and mobile go
                // into area (read back as the id to edit or delete), phone, state and postcode.
                customerAddress.setArea(temp.optString("id"));
                customerAddress.setFirstName(user.optString("name"));
                customerAddress.setLastName("");
                customerAddress.setAddressLine1(temp.optString("streetAddress"));
                customerAddress.setAddressLine2(temp.optString("locality"));
                customerAddress.setCity(temp.optString("city"));
                customerAddress.setPhone(state.optString("name"));
                customerAddress.setRegion(state.optString("code"));
                customerAddress.setState(temp.optString("pincode"));
                customerAddress.setPrimary(temp.optBoolean("isDefault", false));
                String mobileNumber = user.optString("mobile");
                // A mobile number that StringHelper.isBlankOrZero rejects is stored as "" instead
                // of the raw value.
                customerAddress.setPostcode(StringHelper.isBlankOrZero(mobileNumber) ? "" : mobileNumber);
                customerAddress.setDeliveryNotes("");
                customerAddress.setAddressType(temp.optString("addressType"));
                // the country code is read back as getCountryCode (getCountry holds the alternate phone)
                customerAddress.setCountryCode(country.optString("code"));
                // The office flag is derived from the address type already stored, compared
                // ignoring case, so "office" and "OFFICE" both give true. A missing type reads as
                // "" and gives false.
                customerAddress.setOffice(customerAddress.getAddressType().equalsIgnoreCase("OFFICE"));
                // A missing "score" defaults to "VALID", so an address with no score is flagged as
                // default. Only an explicit score other than VALID clears the flag.
                customerAddress.setDefaultAddress("VALID".equalsIgnoreCase(temp.optString("score", "VALID")));
                customerAddresses.add(customerAddress);
            }
        }
        return customerAddresses;
    }

    @Override
    protected Object parseResponse(JSONObject data, Object response) {
        return parseAddresses(data);
    }
}
