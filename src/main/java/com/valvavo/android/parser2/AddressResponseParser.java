/*
 * Parses a single-address response into a DeliveryOption through the inherited parseAddressInfo.
 */
package com.valvavo.android.parser2;

import org.json.JSONObject;

public class AddressResponseParser extends AddressParser
{
    @Override
    protected Object parseResponse(JSONObject json, Object data)
    {
        return parseAddressInfo(json);
    }
}
