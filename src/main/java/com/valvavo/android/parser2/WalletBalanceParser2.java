/*
 * Adds one wallet's balance as a ProductOption to an OptionList, reusing the list passed in as the
 * previous response so that results for several wallets can build up. The wallet name given at
 * construction decides which response keys are read.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.OptionList;
import com.valvavo.android.model.response.ProductOption;

import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class WalletBalanceParser2 extends BaseResponseParser {

    /**
     * Compared on every parse, so it must be non-null.
     */
    private String walletName;

    public WalletBalanceParser2(String walletName) {
        this.walletName = walletName;
    }
    @Override
    protected Object parseResponse(JSONObject data, Object response) {
        OptionList optionList = ((response != null && response instanceof OptionList) ? (OptionList) response : null);
        if(optionList == null) {
            optionList = new OptionList();
        }
        // The comparison ignores case, so "paytm" also matches. Any other name takes the migration
        // branch.
        if(walletName.equalsIgnoreCase("Paytm" ) || walletName.equalsIgnoreCase("Mobikwik")) {
            optionList.addOption(parseWalletBalance(data));
        }else {
            optionList.addOption(parseMigrationBalance(data));
        }
        return optionList;
    }
    private ProductOption parseWalletBalance(JSONObject data) {
        ProductOption option = new ProductOption();
        option.setValue(data.optString("balance"));
        option.setName(walletName);
        option.setLabel(data.optString("status"));
        // The mobile number is stored in the image URL field.
        option.setImageUrl(data.optString("mobile"));
        return option;
    }
    private ProductOption parseMigrationBalance(JSONObject data) {
        ProductOption productOption = new ProductOption();
        productOption.setValue(data.optString("balance"));
        productOption.setName(walletName);
        // Migration options take their label from "migrationStatus" and get no image URL.
        productOption.setLabel(data.optString("migrationStatus"));
        return productOption;
    }
}
