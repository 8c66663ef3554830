/*
 * Interprets a payment gateway reply from its raw body and headers instead of from JSON, so parse
 * goes straight to parseJson and parseResponse returns null. A body with HTML tags is passed
 * through as raw data; otherwise the Location header is matched against configurable success and
 * error patterns. The result is packed into a ResponseHolder: a FilterState callback whose
 * selected flag marks success, max retries of 6 for success or HTML and 1 for failure, and the
 * error code in the request id. The holder is also stored through setLastResponse.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.Credentials;
import com.valvavo.android.model.response.ProductDetail2;
import com.valvavo.android.model.response.filter.FilterState;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PaymentResponseParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject response, Object cls) {
        return null;
    }

    @Override
    public com.valvavo.android.model.response.ResponseHolder parse(int responseCode, String response, Map<String, String> headers) {
        return parseJson(responseCode, response, headers);
    }

    @Override
    public com.valvavo.android.model.response.ResponseHolder parseJson(int responseCode, String response,
                                                                                    Map<String, String> headers) {
        com.valvavo.android.model.response.ResponseHolder holder = new com.valvavo.android.model.response.ResponseHolder();

        FilterState state = new FilterState();
        holder.setCallback(state);

        // The HTTP status code is kept in the page index field.
        holder.setPageIndex(responseCode);

        Credentials option = new Credentials();
        state.setOption(option);

        // A blank or NA body, or one without HTML tags, means the gateway answered by redirect, so
        // only the Location header decides the outcome.
        if(StringHelper.isBlankOrNa(response) || !AppHelper.containsHtmlTags(response)){
            ProductDetail2 detail2 = new ProductDetail2();
            String location = headers.get("Location");
            if (!StringHelper.isBlankOrNa(location)) {

                // With the default case-insensitive pattern, a Location ending in ?OrderId=12345
                // matches, group 1 is 12345, it becomes the delivery note and the result counts as
                // success.
                String regex = MobileAppsConfig.getMobileAppsStorage().getString("configuration", "payment_success_regex","orderid=(\\d+)");

                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                Matcher m = pattern.matcher(location);
                // The groupCount check guards m.group(1): a configured pattern with no capturing
                // group is treated as no match.
                if (m.find() && m.groupCount() > 0) {
                    detail2.setDeliveryNote(m.group(1));
                    holder.setMaxRetries(6);
                    state.setSelected(true);
                } else {
                    String errorRegex = MobileAppsConfig.getMobileAppsStorage().getString("configuration", "payment_error_regex","errorCode=(\\d+)");
                    pattern = Pattern.compile(errorRegex, Pattern.CASE_INSENSITIVE);
                    m = pattern.matcher(location);
                    if (m.find() && m.groupCount() > 0) {
                        holder.setRequestId(m.group(1));
                    } else {
                        // When no error code can be extracted, this fixed code is reported
                        // instead.
                        holder.setRequestId(String.valueOf(201028));
                    }
                    holder.setMaxRetries(1);
                    state.setSelected(false);
                }

            }else{
                // No Location header gives the same failure shape as an unmatched one, with the
                // fixed code.
                holder.setMaxRetries(1);
                holder.setRequestId(String.valueOf(201028));
                state.setSelected(false);
            }
            holder.setRawData(detail2);
        } else {
            // the gateway's page to open: a good answer
            holder.setMaxRetries(6);
            holder.setRawData(response);
        }

        setLastResponse(holder);

        return holder;
    }
}
