package com.valvavo.android.parser;

import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.service.AbTestManager;
import com.valvavo.android.util.StringHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Parser for the ad test response. The "data" pairs are stored as the ad test id,
 * the "oData" pairs are stored and fill the A/B test cache.
 */
public class AdTestParser extends BaseResponseParser {

    /**
     * Joins each "data" entry as key=value; several entries give, for example, "a=1;b=2" once the
     * trailing separator is dropped.
     */
    final char KEY_VALUE_SEPARATOR = '=';
    final char PAIR_SEPARATOR = ';';


    /**
     * Parses the "data" and "oData" objects of the response.
     *
     * @param response API response
     * @param oldResponse previously parsed response data
     * @return true when both "data" and "oData" had entries, else false
     */
    @Override
    protected Object parseResponse(JSONObject response, Object oldResponse) {

        // A missing response wipes any stored ad test state rather than keeping stale values.
        if (response == null) {
            clearAdTestData();
            return false;
        }

        boolean isDataFound = false;
        boolean isOdataFound = false;

        JSONObject data = response.optJSONObject("data");
        JSONObject oData = response.optJSONObject("oData");

        // Both objects must be present; if either is missing, everything stored is cleared.
        if (data != null && oData != null) {

            Iterator<String> keys = data.keys();

            StringBuilder keyValuePairs = new StringBuilder();
            while (keys.hasNext()) {

                String key = keys.next();
                String value = data.optString(key);

                // optString never returns null, so this check always passes for present keys.
                if (key != null && value != null) {
                    keyValuePairs.append(key).append(KEY_VALUE_SEPARATOR).append(value).append(PAIR_SEPARATOR);
                    isDataFound = true;
                }

            }

            if (keyValuePairs.length() > 0) {
                // Drops the trailing ';' left by the loop, so "a=1;" becomes "a=1".
                keyValuePairs.deleteCharAt(keyValuePairs.length() - 1);
                String adTestId = keyValuePairs.toString();
                // Writes the preference only when the id differs from the stored one, avoiding a
                // needless write.
                if (!StringHelper.isBlank(adTestId) && !adTestId.equals(AppPreferences.getInstance().getStringOrDefault("ad_test_id_key", ""))) {
                    AppPreferences.getInstance().putString("ad_test_id_key", adTestId);
                }
            }

            if (oData.length() > 0) {

                AppPreferences.getInstance().putString("ad_test_DATA_key", oData.toString());

                // update ABTest cache with oData
                HashMap<String, String> hashMap = AbTestManager.getInstance().getCache();
                // Clears the cache first so keys absent from the new "oData" do not survive from
                // an earlier response.
                hashMap.clear();

                Iterator<String> oDataKeys = oData.keys();

                while (oDataKeys.hasNext()) {

                    String key = oDataKeys.next();
                    String value = oData.optString(key);

                    if (key != null && value != null) {
                        hashMap.put(key, value);
                        isOdataFound = true;
                    }

                }
                AbTestManager.getInstance().setCache(hashMap);
            }

        } else {
            clearAdTestData();
            return false;
        }

        // Any response lacking entries in either object clears all stored data, including values
        // written just above.
        if (isDataFound && isOdataFound) {
            return true;
        } else {
            clearAdTestData();
            return false;
        }
    }

    /**
     * Resets the A/B cache and both preference keys together so they never disagree.
     */
    private void clearAdTestData() {
        AbTestManager.getInstance().getCache().clear();
        AppPreferences.getInstance().remove("ad_test_DATA_key");
        AppPreferences.getInstance().remove("ad_test_id_key");
    }
}
