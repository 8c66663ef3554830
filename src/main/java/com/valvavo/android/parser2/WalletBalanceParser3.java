/*
 * Parses a wallet-balance response into a MeasuredItem when built with response type 180; any
 * other type makes parseResponse return null.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.MeasuredItem;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;

import org.json.JSONObject;

public class WalletBalanceParser3 extends BaseResponseParser {
    int responseType;
    /**
     * Stored as the item's name; it stays null when the one-argument constructor is used.
     */
    String label;

    public WalletBalanceParser3(int responseType) {
        this.responseType = responseType;
    }

    public WalletBalanceParser3(int responseType, String label) {
        this(responseType);
        this.label = label;
    }

    @Override
    protected Object parseResponse(JSONObject json, Object parent) {
        Object instance = null;
        switch (responseType) {
        case 180:
            instance = parseBalance(json);
            break;
        }
        return instance;
    }

    /**
     * Returns null for null json. Otherwise the balance comes from amount.balance, defaults to 0.0
     * when that key is absent, stays unset when amount itself is missing, and is narrowed to
     * float. The expiry string defaults to empty before it is formatted as a date.
     */
    private Object parseBalance(JSONObject json) {
        Object object = null;
        if (json != null) {
            MeasuredItem item = new MeasuredItem();
            JSONObject amount = json.optJSONObject("amount");
            if (amount != null) {
                item.setWeight((float)amount.optDouble("balance", 0.00));
            }
            item.setName(label);
            item.setUnit(AppHelper.formatTimestampDate(json.optString("expiry", "")));
            object = item;
        }
        return object;
    }

}
