/*
 * Builds an OrderTotals for the cart summary by joining amounts from the server JSON with label
 * texts from the MessagesModel given at construction. parseResponse ignores its second argument
 * and hands the JSON to buildSummary. buildSummary copies top-level fields, then walks the
 * "charges", "discounts" and "instruments" arrays and matches each entry by its "name" string to
 * pick the setter that gets its value. Labels come from messages and amounts from the JSON, so
 * both sources are needed for each call.
 */
package com.valvavo.android.parser;

import com.valvavo.android.model.response.OrderTotals;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartSummaryParser extends BaseResponseParser {

    /**
     * Source of the label texts on every result; buildSummary reads it without a null check, so a
     * parser built with null fails on its first label.
     */
    private MessagesModel messages = null;

    public CartSummaryParser(MessagesModel messages) {
        this.messages = messages;
    }

    @Override
    public Object parseResponse(JSONObject response, Object object) {
        return buildSummary(response);
    }

    /**
     * Sections run in a fixed order, and later sections can overwrite fields set by earlier ones:
     * the instruments loop runs after the discounts loop and may replace mynts.
     */
    private OrderTotals buildSummary(JSONObject data) {
        OrderTotals orderTotals = new OrderTotals();

        orderTotals.setSpecialDiscount(messages.getSpecialDiscount());
        orderTotals.setMrpDiscountText(messages.getMrpDiscountText());
        orderTotals.setDiscount(data.optString("discount"));
        orderTotals.setTotal(messages.getTotal());
        orderTotals.setTotalAmount(AppHelper.formatTwoDecimals(data.optString("total")));
        // Kept in a local so the MRP check below can compare it; setSubTotal gets the label text
        // and the formatted amount goes to setFormattedSubTotal.
        String subTotal = AppHelper.formatTwoDecimals(data.optString("subTotal"));
        orderTotals.setSubTotal(messages.getSubTotal());
        orderTotals.setFormattedSubTotal(AppHelper.formatTwoDecimals(data.optString("subTotal")));
        String mrpDouble = AppHelper.formatTwoDecimals(data.optString("mrp"));
        // MRP and its "original total" label are set only when the formatted sub total is not
        // blank or NA and differs, ignoring case, from the formatted MRP. When both amounts format
        // to the same string, both fields stay unset and no struck-through original price is
        // shown.
        if (!StringHelper.isBlankOrNa(subTotal) && !subTotal.equalsIgnoreCase(mrpDouble)) {
            orderTotals.setMrp(AppHelper.formatTwoDecimals(data.optString("mrp")));
            orderTotals.setOriginalTotalText(messages.getOriginalTotalText());
        }
        orderTotals.setHandlingCharges(messages.getHandlingCharges());
        orderTotals.setGiftWrapCharges(messages.getGiftWrapCharges());

        orderTotals.setVat(messages.getVat());

        // Each charge entry is matched by name; when AppHelper.parseDoubleOrDefault reads its
        // value as above zero it is stored through formatTwoDecimals, otherwise the field is set
        // to "". So {"name":"shipping","value":"0"} leaves shipping blank rather than "0.00".
        JSONObject charges = data.optJSONObject("charges");
        JSONArray jsonArray = charges.optJSONArray("data");
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject chargeObject = (JSONObject) jsonArray.optJSONObject(index);
            if (chargeObject.optString("name").equals("shipping")) {
                orderTotals.setShipping(AppHelper.parseDoubleOrDefault(chargeObject.optString("value"), 0) > 0 ?
                        AppHelper.formatTwoDecimals(chargeObject.optString("value")) : "");
            }
            if (chargeObject.optString("name").equals("giftwrap"))
                orderTotals.setGiftWrap(AppHelper.parseDoubleOrDefault(chargeObject.optString("value"), 0) > 0 ?
                        AppHelper.formatTwoDecimals(chargeObject.optString("value")) : "");
            // The "cod" charge amount is written through setTotalLabel.
            if (chargeObject.optString("name").equals("cod"))
                orderTotals.setTotalLabel(AppHelper.parseDoubleOrDefault(chargeObject.optString("value"), 0) > 0 ?
                        AppHelper.formatTwoDecimals(chargeObject.optString("value")) : "");
            if (chargeObject.optString("name").equals("tax")) {
                orderTotals.setTax(AppHelper.parseDoubleOrDefault(chargeObject.optString("value"), 0) > 0 ?
                        AppHelper.formatTwoDecimals(chargeObject.optString("value")) : "");
            }
        }

        orderTotals.setVatAmountHelp(data.optString("vat_amount_help"));

        orderTotals.setCouponMoney(messages.getCouponMoney());
        orderTotals.setValvavoCredits(messages.getValvavoCredits());
        orderTotals.setBundleDiscount(messages.getBundleDiscount());
        orderTotals.setProductTotalText(messages.getProductTotalText());

        // Among discounts, coupon, mynts and bag are stored formatted whatever their value; only
        // "discount" uses the above-zero test and becomes "" otherwise.
        JSONObject discounts = data.optJSONObject("discounts");
        JSONArray jsonDiscounts = discounts.optJSONArray("data");

        for (int index = 0; index < jsonDiscounts.length(); index++) {
            JSONObject discountObject = (JSONObject) jsonDiscounts.optJSONObject(index);
            if (discountObject.optString("name").equals("coupon"))
                orderTotals.setCoupon(AppHelper.formatTwoDecimals(discountObject.optString("value")));
            if (discountObject.optString("name").equals("mynts")) {
                orderTotals.setMynts(AppHelper.formatTwoDecimals(discountObject.optString("value")));
            }
            if (discountObject.optString("name").equals("bag"))
                orderTotals.setBag(AppHelper.formatTwoDecimals(discountObject.optString("value")));

            if (discountObject.optString("name").equals("discount"))
                orderTotals.setDiscountValue(AppHelper.parseDoubleOrDefault(discountObject.optString("value"), 0) > 0 ?
                        AppHelper.formatTwoDecimals(discountObject.optString("value")) : "");
        }
        orderTotals.setValvavoPoints(messages.getValvavoPoints());

        // Instrument values are parsed once per entry and formatted with String.format("%.2f"),
        // which uses the default locale. A value of 12.5 becomes "12.50", and a value read as 0
        // becomes "0.00" rather than "".
        JSONObject instruments = data.optJSONObject("instruments");
        JSONArray instrumentData = instruments.optJSONArray("data");
        for (int index = 0; index < instrumentData.length(); index++) {
            JSONObject instrumentObject = instrumentData.optJSONObject(index);
            double dataValue = AppHelper.parseDoubleOrDefault(instrumentObject.optString("value"), 0);
            if (instrumentObject.optString("name").equals("loyaltypoints")) {
                orderTotals.setLoyaltyPoints(String.format("%.2f", dataValue));
            } else if (instrumentObject.optString("name").equals("giftcard")) {
                // A gift card writes the same string into both mynts and giftCard, replacing any
                // mynts value taken from the discounts array.
                String value = String.format("%.2f", dataValue);
                orderTotals.setMynts(value);
                orderTotals.setGiftCard(value);
            }
        }
        orderTotals.setStoredCredits(messages.getStoredCredits());

        // The payment-mode label text goes into the shipping charge field, and the raw
        // "payment_mode" value goes into paymentMode.
        orderTotals.setShippingCharge(messages.getPaymentMode());

        orderTotals.setPaymentMode(data.optString("payment_mode"));
        // The COD-charges label goes into taxAmount and the raw "cod_charges" value into
        // grandTotalText.
        orderTotals.setTaxAmount(messages.getCodCharges());
        orderTotals.setGrandTotalText(data.optString("cod_charges"));

        orderTotals.setPaybackCharges(messages.getPaybackCharges());
        // Falls back to "0.0" when the key is absent, so this field is never an empty string from
        // a missing key.
        orderTotals.setPaybackCredits(data.optString("payback_credits", "0.0"));


        orderTotals.setSpecialShippingService(data.optString("special_shipping_service"));
        orderTotals.setSpecialShippingServiceCharge(data.optString("special_shipping_service_charge"));

        return orderTotals;
    }
}
