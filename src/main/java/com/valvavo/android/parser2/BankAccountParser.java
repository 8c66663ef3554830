/*
 * Reads the "account" object into a ProductTile, spreading the account fields across tile setters,
 * but parseResponse returns only the tile's title. That title is the account "id", or "" when it
 * is absent.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.ProductTile;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class BankAccountParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject response, Object previous) {
        JSONObject bankAccount = response.optJSONObject("account");
        return buildBankAccount(bankAccount).getTitle();
    }

    /**
     * Field mapping: account number to linkUrl, bank name to imageUrl, IFSC code to price,
     * validity to oldPrice, last use to badge, holder name to subtitle.
     */
    private ProductTile buildBankAccount(JSONObject data) {
        ProductTile productTile = new ProductTile();
        productTile.setTitle(data.optString("id", ""));
        productTile.setLinkUrl(data.optString("account_no"));
        productTile.setImageUrl(data.optString("bank_name"));
        productTile.setPrice(data.optString("ifsc_code"));
        productTile.setOldPrice(data.optString("is_valid"));
        productTile.setBadge(data.optString("last_used"));
        productTile.setSubtitle(data.optString("account_holder_name"));
        return productTile;
    }
}
