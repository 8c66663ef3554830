/*
 * Builds the return-reason picker from the response's "reasons" array and a primary-to-secondary
 * code mapping loaded from app storage. Response reasons are first indexed by reasonCode. Each
 * stored primary code found in that index then becomes a ChoiceOption, and its stored secondary
 * codes become that option's list. The result is a two-element list: the primary options, then a
 * map from each primary option's key to its secondary options.
 */
package com.valvavo.android.returns.parsers;

import com.valvavo.android.model.ReturnReasons;
import com.valvavo.android.model.response.ChoiceOption;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Return Reason Parser
 */
public class ReasonMappingParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject object, Object previousData) {
        // Keyed by reasonCode. A later reason with the same code replaces an earlier one, and
        // reasons with a blank code are dropped.
        Map<String, JSONObject> reasonMap = new HashMap<>();
        List<ChoiceOption> primaryReasons = new ArrayList<>();
        Map<String, ArrayList<ChoiceOption>> reasonMapping = new HashMap<>();
        List<Object> result = new ArrayList<>();
        ReturnReasons reasonModel = (ReturnReasons)MobileAppsConfig.getMobileAppsStorage().getObject("return_reasons", AppHelper.getReturnReasonsType());

        try {
            JSONArray reason = object.optJSONArray("reasons");
            for(int i = 0; reason != null && i < reason.length(); i++) {
                JSONObject subObj = reason.optJSONObject(i);

                if(subObj != null) {
                    String id = subObj.optString("reasonCode");

                    if(!StringHelper.isBlank(id)) {
                        reasonMap.put(id, subObj);
                    }
                }
            }

            // With no stored reasons nothing can be paired, so null is returned instead of the
            // two-element list.
            if(reasonModel == null) {
                return null;
            }

            HashMap<String, ArrayList<String>> reasonMapDataFromStorage = reasonModel.getReasonMapping();

            // parse json response
            if(object != null && reasonMapDataFromStorage != null) {
                // Iteration follows HashMap key order, so the order of the primary list is
                // unspecified. Primary codes absent from the response are skipped.
                for(String pRId : reasonMapDataFromStorage.keySet()) { // loop for primary reason
                    if(reasonMap.containsKey(pRId)) {

                        JSONObject jsonObject = reasonMap.get(pRId); // get primary reason from parsed map
                        ChoiceOption option = new ChoiceOption();
                        option.setText(jsonObject.optString("reasonCode"));
                        // The key is the reason's "id", and reasonMapping below is keyed by it,
                        // not by reasonCode.
                        option.setKey(jsonObject.optString("id"));
                        option.setLabel(jsonObject.optString("reasonDisplayName"));
                        option.setEnabled(true);

                        ArrayList<ChoiceOption> sRList = new ArrayList<>();

                        // Secondary codes from storage that do not appear in the response are skipped.
                        for(String sRId : reasonMapDataFromStorage.get(pRId)) { // loop for secondary reason
                            JSONObject secondaryReason = reasonMap.get(sRId);
                            if(secondaryReason == null) {
                                continue;
                            }
                            ChoiceOption choiceOption = new ChoiceOption();
                            choiceOption.setText(secondaryReason.optString("reasonCode"));
                            choiceOption.setKey(secondaryReason.optString("id"));
                            String temp = secondaryReason.optString("reasonDisplayName");
                            // Reinterprets each character as one ISO-8859-1 byte and decodes those
                            // bytes as UTF-8, which restores text whose UTF-8 bytes arrived as
                            // single characters. Primary labels are used as received.
                            choiceOption.setLabel(new String(temp.getBytes("ISO-8859-1"), "UTF-8"));
                            sRList.add(choiceOption);
                        }

                        // a primary reason with secondary reasons gets an empty code
                        if(sRList.size() > 0) {
                            option.setText("");
                        }

                        primaryReasons.add(option);
                        // Example: a stored mapping P1 -> [S1, S9], with only P1 and S1 in the
                        // response, gives one primary option. Its list holds S1 alone and its text
                        // is emptied.
                        reasonMapping.put(option.getKey(), sRList);
                    }
                }
            }
        } catch (Exception ex) {
            // A null object fails at its first read and lands here. Whatever was collected before
            // the exception is still returned below.
            ex.printStackTrace();
            AppHelper.logException(ex.getMessage() + ( (object==null) ? "parseSecondaryReason: object is null" : object.toString()), true);
        }

        // result list: primary reasons, then secondary reasons per primary reason
        result.add(primaryReasons);
        result.add(reasonMapping);

        return result;
    }
}
