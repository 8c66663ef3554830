/*
 * Turns a checkout payment-options response into a CheckoutData, filling the instance passed in or
 * a new one. Each paymentOptions entry becomes a ProductOptions holding its type, a label from
 * AppHelper and the raw entry JSON. Saved-card entries also fill the vouchers list, and the entry
 * whose type matches lastPaymentOption contributes its default bank as lastUsed. EMI options are
 * kept only when the configured order total reaches the configured threshold. Two public helpers
 * parse a wallet list into an ItemGroup and a bank list into PaymentOptions with a separate
 * popular subset.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.BankOption;
import com.valvavo.android.model.ItemGroup;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.BankDetails;
import com.valvavo.android.model.response.CartItemInfo;
import com.valvavo.android.model.response.CheckoutData;
import com.valvavo.android.model.response.FilterOption;
import com.valvavo.android.model.response.PaymentOptions;
import com.valvavo.android.model.response.ProductOptions;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentOptionsParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject response, Object result) {
        // The cast requires result to be a CheckoutData or null. A null result gets a new
        // instance; otherwise the caller's object is filled in and returned.
        CheckoutData data = (CheckoutData)result;
        if (data == null) {
            data = new CheckoutData();
        }
        // Read before the main null check on response below.
        JSONObject jErrorGroup = response != null ? response.optJSONObject("status") : null;
        if (jErrorGroup != null) {
            String errorcode = jErrorGroup.optString("code");
            String errorMessage = jErrorGroup.optString("message");
        }

        JSONArray poJson;
        if (response != null) {
            // Values are stored through setters unrelated to their content: csrfToken goes into
            // the currency code and formSubmitUrl into the language code. Each option below also
            // repeats the two values, as its code and its label.
            String csrfToken = response.optString("csrfToken");
            String formSubmitUrl = response.optString("formSubmitUrl");
            poJson = response.optJSONArray("paymentOptions");
            data.setCurrencyCode(csrfToken);
            data.setLanguageCode(formSubmitUrl);
            String lastPaymentOption = response.optString("lastPaymentOption");
            boolean disableSavedCards = response.optBoolean("disableSavedCards");
            boolean allowSaveCard = response.optBoolean("allowSaveCard");
            String login = response.optString("login");
            ArrayList<ProductOptions> collate = new ArrayList<>();
            // This holds the first default bank found on an entry whose type matches
            // lastPaymentOption; once it is set, later matching entries are not parsed.
            BankOption lastUsed = null;

            if (poJson != null && poJson.length() > 0) {
                for(int i = 0; i < poJson.length(); i++) {
                    if (poJson.optJSONObject(i) != null) {
                        ProductOptions opt = new ProductOptions();
                        String paytype = poJson.optJSONObject(i).optString("type");
                        opt.setDescription(AppHelper.getPaymentModeLabel(paytype));
                        opt.setName(paytype);
                        opt.setAvailable(true);
                        opt.setLabel(formSubmitUrl);
                        opt.setCode(csrfToken);
                        // optString on an object element returns its JSON text, so the summary
                        // holds the whole entry serialized.
                        opt.setSummary(poJson.optString(i));
                        // The branches are exclusive: saved-card and card types never take part in
                        // the lastPaymentOption match. Only other types are compared with it,
                        // case-insensitively.
                        if ("savedcard".equalsIgnoreCase(paytype)) {
                            // Each savedcard entry replaces the vouchers list, so with several
                            // such entries the last one wins.
                            data.setVouchers(parseSavedCards(poJson.optJSONObject(i), formSubmitUrl, csrfToken));
                        } else if ("debitcard".equalsIgnoreCase(paytype)
                                || "creditcard".equalsIgnoreCase(paytype)) {
                            parseLowSrOptions(poJson.optJSONObject(i));
                        } else if (!StringHelper.isBlank(lastPaymentOption)){
                            if (lastPaymentOption.equalsIgnoreCase(paytype) && lastUsed == null) {
                                lastUsed = parseDefaultBank(poJson.optJSONObject(i));
                            }
                        }
                        // Both config values go through parseDoubleOrDefault with a default of 0.
                        // For example, a total of "1500" and a threshold of "3000" drop the EMI
                        // option, while a blank threshold becomes 0 and keeps it.
                        if ("emi".equalsIgnoreCase(paytype)) {
                            if (AppHelper.parseDoubleOrDefault(MobileAppsConfig.getMobileAppsStorage()
                                    .getString("configuration", "order_total_value", ""), 0)
                                    >= AppHelper.parseDoubleOrDefault(MobileAppsConfig.getMobileAppsStorage()
                                    .getString("configuration", "emi_threshold_value", ""), 0)){
                                collate.add(opt);
                            }
                        } else {
                            collate.add(opt);
                        }
                    }
                }
                // Promotions and lastUsed are set only when paymentOptions is non-empty; otherwise
                // the data keeps whatever values it already had.
                data.setPromotions(collate);
                if (lastUsed != null) {
                    data.setLastUsed(lastUsed);
                }
            }
        }
        return data;
    }

    /**
     * Each object in the entry's data array becomes a CartItemInfo through setters unrelated to
     * their names. For example, expiryMonth goes into url, expiryYear into message,
     * maskedCardNumber into unit, instrumentId into footer, defaultInstrument into enabled,
     * inValid into visible and expired into selected. The token and submit URL are copied onto
     * every card.
     */
    private ArrayList<CartItemInfo> parseSavedCards(JSONObject savedCards, String formSubmitUrl,
            String csrfToken) {
        ArrayList<CartItemInfo> collection = new ArrayList<>();
        JSONArray data = savedCards.optJSONArray("data");
        if (data != null && data.length() > 0) {
            for(int i = 0; i < data.length(); i++) {
                if (data.optJSONObject(i) != null) {
                    CartItemInfo card = new CartItemInfo();
                    card.setUrl(data.optJSONObject(i).optString("expiryMonth"));
                    card.setMessage(data.optJSONObject(i).optString("expiryYear"));
                    card.setType(data.optJSONObject(i).optString("cardHolderName"));
                    card.setUnit(data.optJSONObject(i).optString("maskedCardNumber"));
                    card.setValue(data.optJSONObject(i).optString("cardType"));
                    String prodType = data.optJSONObject(i).optString("productType");
                    // A productType containing "credit" in any case labels the card creditcard,
                    // and any other value debitcard. Values for which StringHelper.isBlankOrNa
                    // returns true default to creditcard.
                    if (!StringHelper.isBlankOrNa(prodType)) {
                        card.setLabel(prodType.toLowerCase().contains("credit") ? "creditcard" : "debitcard");
                    } else {
                        card.setLabel("creditcard");
                    }
                    card.setFooter(data.optJSONObject(i).optString("instrumentId"));
                    card.setEnabled(data.optJSONObject(i).optBoolean("defaultInstrument"));
                    card.setVisible(data.optJSONObject(i).optBoolean("inValid"));
                    card.setTag(data.optJSONObject(i).optString("bankName"));
                    card.setPath(csrfToken);
                    card.setName(formSubmitUrl);
                    card.setSelected(data.optJSONObject(i).optBoolean("expired"));
                    collection.add(card);
                    String paymentMaskedNumber = data.optJSONObject(i).optString("maskedCardNumber");
                    String billingName = data.optJSONObject(i).optString("billingName");
                    String billingAddress = data.optJSONObject(i).optString("billingAddress");
                    String billingPinCode = data.optJSONObject(i).optString("billingPinCode");
                    String billingCity = data.optJSONObject(i).optString("billingCity");
                    String billingState = data.optJSONObject(i).optString("billingState");
                    String billingCountry = data.optJSONObject(i).optString("billingCountry");
                    String cardholder = data.optJSONObject(i).optString("cardHolderName");
                    String cardType = data.optJSONObject(i).optString("cardType");
                    boolean isExpired = data.optJSONObject(i).optBoolean("expired");
                    boolean isValid = data.optJSONObject(i).optBoolean("inValid");
                    String bankName = data.optJSONObject(i).optString("bankName");
                    String expMonth = data.optJSONObject(i).optString("expiryMonth");
                    String expYear = data.optJSONObject(i).optString("expiryYear");
                    String instrument = data.optJSONObject(i).optString("paymentMaskedNumber");
                }
            }
        }
        return collection;
    }

    private void parseLowSrOptions(JSONObject poJson) {
        if (poJson != null) {
            String type = poJson.optString("type");
            String message = poJson.optString("message");
            JSONArray optJson = poJson.optJSONArray("lowSROptions");
            if (optJson != null && optJson.length() > 0) {
                ArrayList<String> srOptions = new ArrayList<>();
                for(int i = 0; i < optJson.length(); i++) {
                    srOptions.add(optJson.optString(i));
                }
            }
        }
    }

    /**
     * Returns an ItemGroup whose items hold one id/name FilterOption per wallet object in data.
     * When type is "wallet", groups also get a fixed-key ResponseHolder for each wallet that
     * AppHelper reports as enabled. A null response or empty data yields an empty ItemGroup.
     */
    public ItemGroup parseWallets(JSONObject resp){
        JSONArray poJson;
        ItemGroup list = new ItemGroup();
        if (resp != null) {
            String type = resp.optString("type");
            poJson = resp.optJSONArray("data");
            if (poJson != null && poJson.length() > 0) {
                ArrayList<FilterOption> collate = new ArrayList<>();
                ArrayList<ResponseHolder> meta = new ArrayList<>();
                for(int i = 0; i < poJson.length(); i++) {
                    if (poJson.optJSONObject(i) != null){
                        FilterOption option = new FilterOption();
                        option.setKey(poJson.optJSONObject(i).optString("id"));
                        option.setValue(poJson.optJSONObject(i).optString("name"));
                        // While AppHelper.isMobikwikEnabled returns true, a server entry whose
                        // name matches that wallet's literal name is left out of items; it is then
                        // added to groups below. While it returns false, every entry is kept.
                        if (!AppHelper.isMobikwikEnabled()
                                || !"Mobikwik".equalsIgnoreCase(option.getValue())) {
                            collate.add(option);
                        }
                    }
                }
                list.setItems(collate);
                if ("wallet".equalsIgnoreCase(type)) {
                    if (AppHelper.isPaytmEnabled()) {
                        FilterOption opt = new FilterOption();
                        opt.setKey("paytm_id");
                        opt.setValue("Paytm");
                        opt.setEnabled(true);
                        ResponseHolder holder = new ResponseHolder();
                        holder.setResponse(opt);
                        meta.add(holder);
                    }
                    if (AppHelper.isMobikwikEnabled()) {
                        FilterOption opt = new FilterOption();
                        opt.setKey("mobikwik_id");
                        opt.setValue("Mobikwik");
                        opt.setEnabled(true);
                        ResponseHolder holder = new ResponseHolder();
                        holder.setResponse(opt);
                        meta.add(holder);
                    }
                    list.setGroups(meta);
                }
            }
        }
        return list;
    }

    /**
     * Returns the first data object flagged defaultBank, as a selected BankOption with its id and
     * name. Returns null when no entry is flagged, the input is null or data is missing.
     */
    private BankOption parseDefaultBank(JSONObject bankJson) {
        if (bankJson != null) {
            JSONArray data = bankJson.optJSONArray("data");
            if (data != null && data.length() > 0) {
                for(int i = 0; i < data.length(); i++) {
                    if (data.optJSONObject(i) != null) {
                        boolean isDefault = data.optJSONObject(i).optBoolean("defaultBank");
                        if (isDefault) {
                            BankOption lastUsed = new BankOption();
                            lastUsed.setId(data.optJSONObject(i).optString("id"));
                            lastUsed.setName(data.optJSONObject(i).optString("name"));
                            lastUsed.setSelected(true);
                            boolean isPopular = data.optJSONObject(i).optBoolean("popular");
                            return lastUsed;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Every bank object in data goes into banks, and those with popular true also go into the
     * cards list, so popular banks appear in both lists in server order. When data is missing or
     * empty, the PaymentOptions is returned without either list set.
     */
    public PaymentOptions parseBankList(JSONObject bankJson) {
        PaymentOptions opt = new PaymentOptions();

        if (bankJson != null) {
            String type = bankJson.optString("type");
            String message = bankJson.optString("message");
            JSONArray lowSR = bankJson.optJSONArray("lowSROptions");
            if (lowSR != null && lowSR.length() > 0) {
                ArrayList<String> list = new ArrayList<>();
                for(int i = 0; i < lowSR.length(); i++) {
                    list.add(lowSR.optString(i));
                }
            }
            JSONArray data = bankJson.optJSONArray("data");
            if (data != null && data.length() > 0) {
                ArrayList<BankDetails> banks = new ArrayList<>();
                ArrayList<BankDetails> popularBanks = new ArrayList<>();
                for(int i = 0; i < data.length(); i++) {
                    if (data.optJSONObject(i) != null) {
                        BankDetails details = new BankDetails();
                        details.setBankId(data.optJSONObject(i).optString("id"));
                        details.setBankName(data.optJSONObject(i).optString("name"));
                        boolean isDefaultBank = data.optJSONObject(i).optBoolean("popular");
                        if (isDefaultBank) {
                            popularBanks.add(details);
                        }
                        banks.add(details);
                        boolean defaultBank = data.optJSONObject(i).optBoolean("defaultBank");
                    }
                }
                opt.setBanks(banks);
                opt.setCards(popularBanks);
            }
        }
        return opt;
    }
}
