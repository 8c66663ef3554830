/*
 * Builds an OrderTotals from an order-summary response. Amounts under "amount", "instruments",
 * "charges" and the discount total are formatted with AppHelper.formatPaise, while the later
 * text/value sections are copied as raw strings. Gift wrap charges come from the MessagesModel
 * given at construction, not from the response. Each optional section is applied only when
 * present, and later sections can overwrite fields set by earlier ones.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.OrderTotals;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.ParcelableMap;

import java.util.Iterator;

import org.json.JSONObject;

public class OrderSummaryParser extends BaseResponseParser {
    /**
     * Dereferenced on every parse to supply gift wrap charges, so it must be non-null.
     */
    private MessagesModel messagesModel;

    public OrderSummaryParser(MessagesModel messagesModel) {
        this.messagesModel = messagesModel;
    }

    @Override
    protected Object parseResponse(JSONObject data, Object response) {
        OrderTotals orderSummary = new OrderTotals();
        // A missing or non-numeric amount reaches formatPaise as NaN.
        orderSummary.setAmount(AppHelper.formatPaise(data.optDouble("amount")));
        // The payable-amount field receives the "ppsId" string.
        orderSummary.setPayableAmount(data.optString("ppsId"));
        JSONObject instrumentValues = data.optJSONObject("instruments");
        if (instrumentValues != null) {
            // keys of instruments with a positive amount, joined by "|"
            StringBuilder text = new StringBuilder();
            ParcelableMap<String, String> value = new ParcelableMap<>();
            Iterator<?> itr = instrumentValues.keys();
            // Keys come in JSONObject iteration order, which need not match the order in the
            // response.
            while (itr.hasNext()) {
                String key = (String) itr.next();
                // A non-numeric value reads as NaN and fails the > 0 test, so only positive
                // amounts are kept. Example: {"wallet":50,"card":0} gives a breakdown holding only
                // wallet, and the text "wallet".
                Double temp = instrumentValues.optDouble(key);
                if (temp > 0) {
                    value.put(key, AppHelper.formatPaise(temp));
                    text.append(key);
                    text.append("|");
                }
            }
            orderSummary.setBreakdown(value);
            // A length above 1 means at least one key was appended, and the trailing "|" is cut,
            // e.g. "wallet|card|" becomes "wallet|card". A "payment_mode" section later replaces
            // this value.
            if (text.length() > 1)
                orderSummary.setDiscountAmount(text.toString().substring(0, text.length() - 1));
        }
        JSONObject extras = data.optJSONObject("charges");
        orderSummary.setGiftWrapCharges(messagesModel.getGiftWrapCharges());
        if (extras != null) {
            // Shipping is "" unless it is positive. Gift wrapping, GST and COD are formatted even
            // when zero, and when missing they are formatted from NaN.
            orderSummary.setShipping(extras.optDouble("shipping") > 0 ? AppHelper.formatPaise(extras.optDouble("shipping")) : "");
            orderSummary.setGiftWrapping(AppHelper.formatPaise(extras.optDouble("giftwrapping")));
            orderSummary.setGst(AppHelper.formatPaise(extras.optDouble("gst")));
            orderSummary.setCodCharges(AppHelper.formatPaise(extras.optDouble("cod")));
        }

        JSONObject specialDiscount = data.optJSONObject("special_discount");
        if (specialDiscount != null) {
            orderSummary.setSpecialDiscountText(specialDiscount.optString("special_discount_text"));
            orderSummary.setSpecialDiscountValue(specialDiscount.optString("special_discount_value"));
        }
        JSONObject discounts = data.optJSONObject("discounts");

        if (discounts != null) {
            // Each discount is stored unformatted through String.valueOf (20 becomes "20.0"),
            // while the running sum is formatted. Example: {"coupon":20,"bank":30.5} sums to 50.5.
            // A non-numeric value reads as NaN and carries into the sum.
            Double sum = 0.0;
            ParcelableMap<String, String> value = new ParcelableMap<>();
            Iterator<?> itr = discounts.keys();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                Double temp = discounts.optDouble(key);
                value.put(key, String.valueOf(temp));
                sum += temp;
            }
            orderSummary.setExtraValues(value);
            orderSummary.setTotalDiscount(AppHelper.formatPaise(sum));
        }
        JSONObject specialShippingService = data.optJSONObject("special_shipping_service");
        if (specialShippingService != null) {
            orderSummary.setSpecialShippingText(specialShippingService.optString("special_shipping_service_text"));
            orderSummary.setSpecialShippingValue(specialShippingService.optString("special_shipping_service_value"));
        }
        // "sub_total" wins, and the "subtotal" keys are read only when "sub_total" is absent.
        JSONObject subTotal = data.optJSONObject("sub_total");
        if (subTotal != null) {
            orderSummary.setSubtotalText(subTotal.optString("sub_total_text"));
            orderSummary.setSubtotalValue(subTotal.optString("sub_total_value"));
        } else {
            JSONObject subtotal =  data.optJSONObject("subtotal");
            if (subtotal != null) {
                orderSummary.setSubtotalText(subtotal.optString("subtotal_text"));
                orderSummary.setSubtotalValue(subtotal.optString("subtotal_value"));
            }
        }
        if (data.optJSONObject("original_total") != null) {
            orderSummary.setOriginalTotalText((data.optJSONObject("original_total")).optString("original_total_text"));
            orderSummary.setOriginalTotalValue((data.optJSONObject("original_total")).optString("original_total_value"));
        }
        if (data.optJSONObject("product_discount_total") != null) {
            orderSummary.setProductDiscountText((data.optJSONObject("product_discount_total")).optString("product_discount_text"));
            orderSummary.setProductDiscountValue((data.optJSONObject("product_discount_total")).optString("product_discount_value"));
        }
        if (data.optJSONObject("bundle_discount") != null) {
            orderSummary.setBundleDiscountText((data.optJSONObject("bundle_discount")).optString("bundle_discount_text"));
            orderSummary.setBundleDiscountValue((data.optJSONObject("bundle_discount")).optString("bundle_discount_value"));
        }
        if (data.optJSONObject("coupon_money") != null) {
            orderSummary.setCouponMoneyText((data.optJSONObject("coupon_money")).optString("coupon_money_text"));
            orderSummary.setCouponMoneyValue((data.optJSONObject("coupon_money")).optString("coupon_money_value"));
        }
        if (data.optJSONObject("store_credits") != null) {
            orderSummary.setStoreCreditsText((data.optJSONObject("store_credits")).optString("store_credits_text"));
            orderSummary.setStoreCreditsValue((data.optJSONObject("store_credits")).optString("store_credits_value"));
        }
        if (data.optJSONObject("valvavo_credits") != null) {
            orderSummary.setValvavoCreditsText((data.optJSONObject("valvavo_credits")).optString("valvavo_credits_text"));
            orderSummary.setValvavoCreditsValue((data.optJSONObject("valvavo_credits")).optString("valvavo_credits_value"));
        }
        if (data.optJSONObject("points") != null) {
            orderSummary.setPointsText((data.optJSONObject("points")).optString("points_text"));
            orderSummary.setPointsValue((data.optJSONObject("points")).optString("points_value"));
        }
        if (data.optJSONObject("payment_mode") != null) {
            // Payment-mode text and value go into the shipping-charge and discount-amount fields,
            // replacing the instrument key list stored earlier.
            orderSummary.setShippingCharge((data.optJSONObject("payment_mode")).optString("payment_mode_text"));
            orderSummary.setDiscountAmount((data.optJSONObject("payment_mode")).optString("payment_mode_value"));
        }
        if (data.optJSONObject("cod_charges") != null) {
            // COD charge text and value are stored as the tax amount and the grand total text.
            orderSummary.setTaxAmount((data.optJSONObject("cod_charges")).optString("cod_charges_text"));
            orderSummary.setGrandTotalText((data.optJSONObject("cod_charges")).optString("cod_charges_value"));
        }
        if (data.optJSONObject("payback_credits") != null) {
            orderSummary.setPaybackText((data.optJSONObject("payback_credits")).optString("payback_credits_text"));
            // The payback value defaults to "0.0" when its key is absent, whereas the other
            // section values default to "".
            orderSummary.setPaybackValue((data.optJSONObject("payback_credits")).optString("payback_credits_value", "0.0"));
        }
        return orderSummary;
    }
}
