/*
 * Turns the response's "reasons" array into a list of enabled ChoiceOption objects. The key comes
 * from "id", the label from "reasonDisplayName" and the text from "reasonCode"; elements that are
 * not objects are skipped.
 */
package com.valvavo.android.returns.parsers;

import com.valvavo.android.model.response.ChoiceOption;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Return Reason Parser
 *
 */
public class SecondaryReasonParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject object, Object previousData) {
        List<ChoiceOption> options = new ArrayList<>();

        try {
            // A null response throws here and is logged below, and a missing "reasons" array gives
            // an empty list. Either way a list is returned, never null.
            JSONArray reason = object.optJSONArray("reasons");
            if (reason != null) {
                for (int i = 0; i < reason.length(); ++i) {
                    JSONObject subObj = reason.optJSONObject(i);

                    if (subObj != null) {
                        ChoiceOption option = new ChoiceOption();
                        option.setKey(subObj.optString("id"));
                        // Labels are taken as received, without the re-decoding that
                        // ReasonMappingParser applies to secondary labels.
                        option.setLabel(subObj.optString("reasonDisplayName"));
                        option.setText(subObj.optString("reasonCode"));
                        option.setEnabled(true);

                        options.add(option);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppHelper.logException(ex.getMessage() + ((object == null) ? "parseSecondaryReason: object is null" : object.toString()), true);
        }

        return options;
    }
}
