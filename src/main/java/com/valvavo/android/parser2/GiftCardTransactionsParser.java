/*
 * Turns a gift-card transaction response into a SearchResult whose related items are one
 * Promotion2 per transaction object. Each field is read with optString. The update time is passed
 * through AppHelper's date formatting before it is stored, and the other values are kept as raw
 * strings.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.SearchResult;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCardTransactionsParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject json, Object parent) {

        SearchResult responseHolder = new SearchResult();
        JSONArray transactions = json.optJSONArray("transactions");
        // When the array is missing or empty, relatedItems is never set and the SearchResult is
        // returned as constructed.
        if(transactions != null && transactions.length() > 0){
            ArrayList<Promotion2> giftcardTransactions = new ArrayList<Promotion2>();

            for (int i=0; i<transactions.length(); i++){
                JSONObject transaction = transactions.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if(transaction != null) {
                    Promotion2 giftcardTransaction = new Promotion2();

                    giftcardTransaction.setTerms(transaction.optString("type"));
                    giftcardTransaction.setLabel(transaction.optString("amount"));
                    giftcardTransaction.setOfferId(transaction.optString("cardNumber"));
                    giftcardTransaction.setLink(AppHelper.formatTimestampDate(transaction.optString("updatedOn")));
                    giftcardTransaction.setEndDate(transaction.optString("giftcard_id"));
                    giftcardTransaction.setCaption(transaction.optString("order_nr"));
                    giftcardTransaction.setButtonText(transaction.optString("created_at"));
                    // cardNumber is stored twice, as the offer id and as the heading.
                    giftcardTransaction.setHeading(transaction.optString("cardNumber"));
                    giftcardTransactions.add(giftcardTransaction);

                }
            }
            responseHolder.setRelatedItems(giftcardTransactions);
        }
        return responseHolder;
    }

}
