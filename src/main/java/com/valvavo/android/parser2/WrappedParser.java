/*
 * Parses a response by passing the whole JSON object to the inherited parseAddressEntry.
 */
package com.valvavo.android.parser2;

import org.json.JSONObject;

public class WrappedParser extends AddressParser {

    @Override
    protected Object parseResponse(JSONObject response, Object responseHolder) {
        return parseAddressEntry(response);
    }
}
