package com.valvavo.android.parser2;

import com.valvavo.android.model.response.Section;
import com.valvavo.android.model.response.ShippingDetails;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

/**
 * Reads the wallet payment data for an order into a Section, as DeepWalletFragment reads it: the
 * title says whether no wallet payment is needed ("true"), the content carries the transaction id
 * (carrier name), the order id (estimated date), the encoded request (tracking url), its checksum
 * (tracking number) and the API path (status text). The request fields sit in "additionalParams",
 * as in the link response that PaymentRequestParser reads.
 */
public class PhonePeWalletDataParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject response, Object result) {
        Section section = new Section();
        section.setTitle(response.optString("paymentNotRequired"));
        ShippingDetails details = new ShippingDetails();
        details.setCarrierName(response.optString("transactionId"));
        details.setEstimatedDate(response.optString("orderId"));
        JSONObject params = response.optJSONObject("additionalParams");
        if (params != null) {
            details.setTrackingUrl(params.optString("requestBody"));
            details.setTrackingNumber(params.optString("checkSum"));
            details.setStatusText(params.optString("apiEndPoint"));
        }
        section.setContent(details);
        return section;
    }
}
