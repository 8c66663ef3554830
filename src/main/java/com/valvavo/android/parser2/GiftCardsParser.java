/*
 * Parses gift-card responses into a SearchResult of Promotion2 entries. When a SearchResult is
 * passed in as parent, the cards are appended to it, so successive responses build up one list.
 * Each card gets its id, number, actual and remaining amount. It also gets an Activated or Expired
 * status, worked out by comparing its expiry with the current clock.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.SearchResult;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCardsParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject json, Object parent) {
        SearchResult responseHolder = null;
        if (parent != null && parent instanceof SearchResult) {
            responseHolder = (SearchResult) parent;
        }
        if (responseHolder == null) {
            responseHolder = new SearchResult();
        }

        JSONArray array = json.optJSONArray("giftcards");
        if (array != null && array.length() > 0) {
            ArrayList<Promotion2> giftCards = new ArrayList<Promotion2>();
            // The parent's existing list is reused, so new cards are added after those already
            // collected; an empty parent list is replaced by a fresh one.
            if (responseHolder.getItems() != null && responseHolder.getItems().size() > 0) {
                giftCards = responseHolder.getItems();
            }
            for (int index = 0; index < array.length(); index++) {
                JSONObject giftCard = array.optJSONObject(index);
                if (giftCard != null) {
                    Promotion2 giftCardNode = new Promotion2();
                    giftCardNode.setEndDate(giftCard.optString("giftcard_id"));
                    giftCardNode.setOfferId(giftCard.optString("cardNumber"));

                    JSONObject amount = giftCard.optJSONObject("amount");
                    // Without an amount object, the actual and balance values stay unset on the
                    // card.
                    if (amount != null) {
                        giftCardNode.setImageUrl(amount.optString("actual"));
                        giftCardNode.setValidity(amount.optString("balance"));
                    }

                    giftCardNode.setOfferType(expiryStatus(giftCard.optString("expiry")));
                    giftCardNode.setExpiryDate(giftCard.optString("expiry"));
                    giftCardNode.setButtonText(giftCard.optString("added_at"));
                    giftCardNode.setHeading(giftCard.optString("cardNumber"));

                    giftCards.add(giftCardNode);
                }
            }
            responseHolder.setItems(giftCards);
        }
        // The total balance is only taken from the first page that supplies a positive one;
        // optDouble gives NaN when it is missing, so NaN counts as not yet supplied.
        if (!(responseHolder.getRating() > 0)) {
            responseHolder.setRating(json.optDouble("totalBalance"));
        }
        return responseHolder;
    }

    private String expiryStatus(String expiryDate){
        String status = "Activated";
        if(isExpired(expiryDate)){
            status = "Expired";
        }
        return status;
    }

    /**
     * expiryDate must be a numeric millisecond timestamp: Long.parseLong throws
     * NumberFormatException for a blank or non-numeric value, and that exception propagates out of
     * parseResponse. A card counts as expired only when the current time is strictly later, so an
     * expiry of 1000 is expired at 1001 but not at 1000.
     */
    private boolean isExpired(String expiryDate){
        boolean isExpired = false;
        long expiry = Long.parseLong(expiryDate);
        long systemDate = System.currentTimeMillis();
        if(systemDate > expiry){
            isExpired = true;
        }
        return isExpired;
    }

}
