/*
 * Ignores the response body and returns a Shipment whose events are the "cancel_thank_you_steps"
 * list from the mobile apps configuration, passing null as the default.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.Shipment;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.MobileAppsConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public class CancelThankYouParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject response, Object object) {
        Shipment shipment = new Shipment();
        shipment.setEvents(MobileAppsConfig.getMobileAppsStorage().getList("cancel_thank_you_steps", (ArrayList<String>)null));
        return shipment;
    }

}
