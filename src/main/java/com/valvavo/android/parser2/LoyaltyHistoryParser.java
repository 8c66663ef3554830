/*
 * Parses a loyalty response into a SearchResult. Unless the constructor asked to skip them, the
 * transactions become Promotion2 items, listed in reverse of the server order. The title is the
 * formatted active balance, and the subtitle is that balance times the conversion factor. A null
 * response yields an empty SearchResult.
 */
package com.valvavo.android.parser2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.model.response.SearchResult;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.ServerClock;
import com.valvavo.android.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoyaltyHistoryParser extends BaseResponseParser {

    /**
     * When true, only the balance fields (title and subtitle) are filled and the transaction array
     * is not read.
     */
    boolean skipTransactions = false;

    public LoyaltyHistoryParser(boolean skipTransactions) {
        this.skipTransactions = skipTransactions;
    }

    @Override
    protected Object parseResponse(JSONObject response, Object input) {
        SearchResult searchResult = new SearchResult();

        if (response != null) {
            if (!skipTransactions) {
                JSONArray data = response.optJSONArray("loyaltyPointsTransactionLogModel");
                if (data != null && data.length() > 0) {
                    ArrayList<Promotion2> promotions = new ArrayList<Promotion2>();

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.optJSONObject(i);
                        if (jsonObject != null) {
                            // Each transaction's order id goes to caption, type to offerType,
                            // formatted points to label, created date to buttonText and expiry
                            // date to offerText.
                            Promotion2 promotion = new Promotion2();
                            promotion.setCaption(jsonObject.optString("orderId"));
                            promotion.setOfferType(jsonObject.optString("transactionType"));
                            promotion.setLabel(AppHelper.formatTwoDecimals(jsonObject.optString("points", "")));
                            promotion.setButtonText(formatDate(jsonObject.optLong("createdOn")));
                            promotion.setOfferText(formatDate(jsonObject.optLong("expiryDate")));
                            // The active flag is whatever ServerClock reports for the expiry
                            // timestamp, so it depends on server time, not the device clock.
                            promotion.setActive(ServerClock.getInstance().hasPassed(jsonObject.optLong("expiryDate")));

                            promotions.add(promotion);
                        }
                    }

                    // Reversed after building, so the first server entry ends up last in the list.
                    Collections.reverse(promotions);

                    searchResult.setRelatedItems(promotions);
                }
            }

            // Missing activePoints gives "" to formatTwoDecimals.
            searchResult.setTitle(AppHelper.formatTwoDecimals(response.optString("activePoints", "")));

            String activePoints = response.optString("activePoints");
            String conversionFactor = response.optString("conversionFactor");
            if (!StringHelper.isBlank(conversionFactor) && !StringHelper.isBlank(activePoints)) {
                // Unlike LoyaltyConversionParser, this uses AppHelper.parseFloatSafe. With factor
                // 0.25 and 400 points the value is 100, passed to formatFloat for display.
                float value = AppHelper.parseFloatSafe(conversionFactor) * AppHelper.parseFloatSafe(activePoints);
                searchResult.setSubtitle(AppHelper.formatFloat(value));
            }

        }

        return searchResult;
    }

    /**
     * A missing date reaches here as 0 through optLong and gives "". Other values are formatted as
     * "dd MMM yyyy" in the default locale and time zone, with a new formatter built on each call.
     */
    private String formatDate(long millis) {
        if (millis == 0)
            return "";

        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        return simpleDateFormat.format(date);
    }
}
