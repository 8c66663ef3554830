/*
 * Turns a pincode lookup response into a ShippingDetails2. parseResponse ignores the data argument
 * and hands the JSON to parseAddressEntry, which reads the first city, the state name and code,
 * the pincode and every locality, and sets a fixed country code.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.ShippingDetails2;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressLookupParser extends BaseResponseParser
{
    private ShippingDetails2 parseAddressEntry(JSONObject json)
    {
        ShippingDetails2 add = new ShippingDetails2();
        JSONArray arr = json.optJSONArray("cities");
        // A missing or empty "cities" array gives an empty city, not null; only the first entry is
        // kept, so ["Pune","Pimpri"] gives "Pune".
        if (arr != null && arr.length() > 0) add.setCity(arr.optString(0)); else add.setCity("");
        JSONObject state = json.optJSONObject("state");
        add.setStateName(state.optString("name"));
        add.setStateCode(state.optString("code"));
        add.setCountryCode("IN");
        add.setPincode(json.optString("pincode"));
        ArrayList<String> list = new ArrayList<String>();
        arr = json.optJSONArray("locality");
        // Without a "locality" array the entry still gets an empty list rather than null.
        if(arr!=null)
            for(int i=0;i<arr.length();i++)
                list.add(arr.optString(i));
        add.setLocalities(list);
        return add;
    }

    @Override
    protected Object parseResponse(JSONObject json, Object data)
    {
        return parseAddressEntry(json);
    }
}
