/*
 * Builds an OrderDetails from two sources: the "reasons" array in the response becomes
 * ChoiceOption entries, while status, message, matching items and totals come from the
 * ReturnDetails given to the constructor. Only items whose tag equals the given product id are
 * copied, as ProductOption entries. A single ProductSummary carries the refund mode and a message
 * read from RemoteConfig. The ReturnDetails must be non-null with a status, groups and totals,
 * since parseResponse dereferences each.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.response.OrderDetails;
import com.valvavo.android.model.response.ChoiceOption;
import com.valvavo.android.model.response.OrderItem;
import com.valvavo.android.model.response.ProductOption;
import com.valvavo.android.model.response.ProductSummary;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.prefs.RemoteConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCancelParser extends BaseResponseParser {

    /**
     * The order and product id are set once in the constructor and only read while parsing.
     */
    ReturnDetails order;
    String productId;

    public OrderCancelParser(ReturnDetails returnDetails, String productId) {
        this.order = returnDetails;
        this.productId = productId;
    }

    @Override protected Object parseResponse(JSONObject json, Object partiallyParsedBaseObject) {
        OrderDetails orderDetails = new OrderDetails();

        orderDetails.setPaymentStatus(order.getItemStatus().name());

        orderDetails.setShippingMethod2(order.getReturnMessage());

        JSONArray reasonsArray = json.optJSONArray("reasons");

        if (reasonsArray != null) {
            for (int i = 0; i < reasonsArray.length(); i++) {
                // Reasons go into the details' cart-items list, keyed by id and labelled by
                // display name; null entries are skipped.
                ChoiceOption reason = new ChoiceOption();
                JSONObject reasonJsonObject = reasonsArray.optJSONObject(i);
                if (reasonJsonObject != null) {
                    reason.setKey(reasonJsonObject.optString("id"));
                    reason.setLabel(reasonJsonObject.optString("reasonDisplayName"));
                    orderDetails.getCartItems().add(reason);
                }
            }
        }

        LinkedHashMap<String, ArrayList<OrderItem>> itemsByGroup = order.getItemsByGroup();
        Iterator<String> iterator = itemsByGroup.keySet().iterator();
        // Groups are walked in the LinkedHashMap's insertion order; several matching items each
        // add a tag and a ProductOption, and the last match sets tax and discount.
        while (iterator.hasNext()) {
            String key = iterator.next();
            for (OrderItem orderItem : itemsByGroup.get(key)) {
                if (orderItem.getTag().equals(productId)) {
                    orderDetails.getCouponCodes().add(orderItem.getTag());
                    ProductOption productOption = new ProductOption();
                    productOption.setName2(orderItem.getProductName());
                    productOption.setBrand2(orderItem.getProductBrand());
                    productOption.setCode2(orderItem.getProductPrice());
                    productOption.setShippingInfo(orderItem.getMessage());
                    // The item price gets a "Rs." prefix with no space, unlike the "Rs. " totals
                    // below.
                    productOption.setPrice("Rs."+orderItem.getPrice());
                    productOption.setColorCode(orderItem.getColor());
                    productOption.setSize(orderItem.getSize());
                    productOption.setDescription2(orderItem.getDescription());
                    productOption.setImageUrl2(orderItem.getImageUrl());
                    orderDetails.getProductOptions().add(productOption);
                    orderDetails.setTax(orderItem.getMessage());
                    orderDetails.setDiscount(orderItem.getImageUrl3());
                }
            }
        }
        // The total amount, prefixed with "Rs. ", is written to both phone and currency, while the
        // currency code goes to email.
        orderDetails.setPhone("Rs. " + order.getTotals().getAmount());
        orderDetails.setCurrency("Rs. " + order.getTotals().getAmount());
        orderDetails.setEmail(order.getTotals().getCurrency());
        ArrayList<ProductSummary> shipments = new ArrayList<>();
        ProductSummary productSummary = new ProductSummary();
        // "Back To Source" and the empty string are the fallbacks passed for the refund_mode and
        // tat_message keys.
        productSummary.setCode(RemoteConfig.getInstance(Valvavo.getInstance().getApplicationContext())
                .getMessages().getCommonDataValue("refund_mode", "Back To Source"));
        // the screen keys the refund mode by its title
        productSummary.setTitle(productSummary.getCode());
        productSummary.setSubtitle(RemoteConfig.getInstance(Valvavo.getInstance().getApplicationContext())
                .getMessages().getCommonDataValue("tat_message", ""));
        shipments.add(productSummary);
        orderDetails.setShipments(shipments);
        return orderDetails;
    }
}
