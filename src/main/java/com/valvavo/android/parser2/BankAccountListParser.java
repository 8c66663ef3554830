/*
 * Reads the "accounts" array into a list of ProductTile, one per object entry, with tile fields
 * carrying account data. The title holds the id, link URL the account number, image URL the bank,
 * price the IFSC and subtitle the account name.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.ProductTile;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankAccountListParser extends BaseResponseParser
{
    @Override
    protected Object parseResponse(JSONObject json, Object data)
    {
        JSONArray arr;
        JSONObject accc;
        ArrayList<ProductTile> addressList = new ArrayList<ProductTile>();

        arr = json.optJSONArray("accounts");
        // A missing or empty array, or entries that are not objects, leave the list short or
        // empty, never null.
        if (arr != null && arr.length() > 0)
        {
            for (int i = 0; i < arr.length(); i++)
            {
                accc = arr.optJSONObject(i);
                if (accc != null)
                    addressList.add(parseAddressEntry(accc));
            }
        }

        return addressList;
    }

    private ProductTile parseAddressEntry(JSONObject qu)
    {
        ProductTile add = new ProductTile();

        add.setTitle(qu.optString("id", ""));
        add.setLinkUrl(qu.optString("accountNumber"));
        add.setImageUrl(qu.optString("bank"));
        add.setPrice(qu.optString("ifsc"));
        // Old price and badge are the same fixed strings, "1" and "0", for every account.
        add.setOldPrice("1");
        add.setBadge("0");
        add.setSubtitle(qu.optString("accountName"));

        return add;
    }
}
