/*
 * Parses a saved-cards response into a list of CartItemInfo. As a side effect, it stores the
 * response's "csrf_token" in AppPreferences through the Context given to the constructor. Each
 * object in "cards" becomes one item whose generic fields carry card data. Entries that are not
 * objects are skipped, and a missing or empty array gives an empty list.
 */
package com.valvavo.android.parser2;

import android.content.Context;

import com.valvavo.android.model.response.CartItemInfo;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardListParser extends BaseResponseParser
{
    /**
     * Used only to reach AppPreferences; it must be non-null before parseResponse runs.
     */
    Context context;

    public CardListParser(Context context)
    {
        this.context = context;
    }

    @Override
    protected Object parseResponse(JSONObject wrapper, Object data)
    {
        JSONArray arr;
        JSONObject accc;
        CartItemInfo item;

        ArrayList<CartItemInfo> cardList = new ArrayList<CartItemInfo>();

        // The token is stored before the cards are read, so it is written even when there are no
        // cards. A missing key gives an empty string from optString, which replaces any token
        // stored earlier.
        String temp = wrapper.optString("csrf_token");
        AppPreferences.getInstance(context).putString("csrf_token", temp == null ? "" : temp);

        arr = wrapper.optJSONArray("cards");
        if (arr != null && arr.length() > 0)
        {
            for (int i = 0; i < arr.length(); i++)
            {
                accc = arr.optJSONObject(i);
                if (accc != null)
                {
                    item = new CartItemInfo();
                    // Unit holds the masked number, footer the instrument id, type the holder name
                    // and value the card type; enabled marks the default card, selected an expired
                    // one and visible an invalid one.
                    item.setUnit(accc.optString("maskedCardNumber"));
                    item.setFooter(accc.optString("instrumentId"));
                    item.setEnabled(accc.optBoolean("defaultInstrument"));
                    item.setType(accc.optString("cardHolderName"));
                    item.setValue(accc.optString("cardType"));
                    // Month and year are joined with "/", so "5" and "29" give "5/29", and with
                    // both keys absent the code is just "/".
                    item.setCode(accc.optString("expiryMonth") + "/" + accc.optString("expiryYear"));
                    item.setSelected(accc.optBoolean("expired"));
                    item.setColor(accc.optString("billingAddress"));
                    item.setTag(accc.optString("bankName"));
                    item.setVisible(accc.optBoolean("inValid"));
                    item.setHint(accc.optString("productType"));

                    cardList.add(item);
                }
            }
        }

        return cardList;
    }
}
