/*
 * Copies fields of additionalParams into a ContactInfo through setters unrelated to their content.
 * apiEndPoint goes into the mobile number, checkSum into the nickname, requestBody into the email,
 * and the transactionId query parameter of ppRequestHeader.x_callback_url into the alias. Without
 * additionalParams, none of these are set.
 */
package com.valvavo.android.parser2;

import android.net.Uri;

import com.valvavo.android.model.response.address.ContactInfo;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.Logger;

import org.json.JSONObject;

public class PaymentRequestParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject response, Object result) {
        ContactInfo info = new ContactInfo();
        // response is dereferenced directly here, so it must be non-null.
        JSONObject params = response.optJSONObject("additionalParams");
        if (params != null) {
            info.setMobileNumber(params.optString("apiEndPoint"));
            info.setNickname(params.optString("checkSum"));
            info.setEmail(params.optString("requestBody"));
            JSONObject ppRequestHeader = params.optJSONObject("ppRequestHeader");
            if (ppRequestHeader != null) {
                String optString = ppRequestHeader.optString("x_callback_url");
                String transactionId = extractTransactionId(optString);
                info.setAlias(transactionId);
            } else info.setAlias("");
        }
        return info;
    }

    /**
     * Returns "" instead of null when parsing throws or the URL has no transactionId parameter.
     * For example, "cb?transactionId=T1&x=2" yields "T1".
     */
    private String extractTransactionId(String s) {
        String retVal = "";
        try {
            Uri url = Uri.parse(s);
            retVal = url.getQueryParameter("transactionId");
        } catch (Exception e) {
            Logger.logError(e);
        }
        return retVal == null ? "" : retVal;
    }
}
