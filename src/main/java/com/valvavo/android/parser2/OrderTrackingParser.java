/*
 * Flattens an "orders" array into CatalogNode rows, one per item in an active status, for display
 * in an order list. Each row carries the product name and first image, the order id, quantity,
 * status label and colour, delivery date, and a deep link built from the order id. The finished
 * list is passed to the Product2 given at construction and also returned. Returnable entries for
 * orders without an items array go into a list that parseResponse creates on each call and does
 * not return.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.ReturnableItem;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderTrackingParser extends BaseResponseParser {
    MessagesModel messagesModel;
    /**
     * Receives the parsed rows through setCatalogNodes on every parse, so it must be non-null.
     */
    Product2 orderListener;
    public OrderTrackingParser(MessagesModel messagesModel, Product2 listener){
        this.messagesModel = messagesModel;
        this.orderListener = listener;
    }
    @Override
    protected Object parseResponse(JSONObject data, Object userData) {
        ArrayList<CatalogNode> ordersList = new ArrayList<>();
        JSONArray orders = data.optJSONArray("orders");
        ArrayList<ReturnableItem> returnableItems = new ArrayList<>();
        if(orders!=null && orders.length()>0){
            for(int i=0;i<orders.length();i++){
                JSONObject order = orders.optJSONObject(i);
                // Null order entries are skipped.
                if(order!=null){
                    addOrderItems(order,returnableItems,ordersList);
                }
            }
        }
        orderListener.setCatalogNodes(ordersList);
        return ordersList;
    }

    public void addOrderItems(JSONObject order,ArrayList<ReturnableItem> returnableItems,ArrayList<CatalogNode> ordersList){
        // Items with these codes are kept. Any other code, including D, C, IC and RTO, is dropped,
        // so delivered and cancelled items are not listed.
        List<String> activeStatuses = Arrays.asList("PP","PV","DEC","PK","Q","RFR","WP","S","L");
        ReturnableItem tempReturnableItem = new ReturnableItem();
        tempReturnableItem.setSku2(order.optString("storeOrderId"));
        JSONArray products = order.optJSONArray("items");
        if(products!=null && products.length()>0) {
            for (int j = 0; j < products.length(); j++) {
                JSONObject item = products.optJSONObject(j);
                if(item!=null){
                    CatalogNode tempCatalogNode = new CatalogNode();
                    JSONObject product = item.optJSONObject("product");
                    if (product != null) {
                        tempCatalogNode.setDescription(product.optString("name"));
                        // The name and "Order ID" text are set only when the item has a product
                        // object.
                        tempCatalogNode.putExtra("text1", "Order ID " + order.optString("storeOrderId"));
                        JSONArray images = product.optJSONArray("images");
                        if (images != null && images.length() > 0) {
                            JSONObject imageObject = images.optJSONObject(0);
                            if(imageObject!=null) {
                                // The secure image URL is used when it is non-blank, otherwise the
                                // plain "src".
                                if (!StringHelper.isBlank(imageObject.optString("secureSrc"))) {
                                    tempCatalogNode.setUrl(imageObject.optString("secureSrc"));
                                } else {
                                    tempCatalogNode.setUrl(imageObject.optString("src"));
                                }
                            }
                        }
                    }
                    // Quantity is read as a string, so a numeric 2 is shown as "Qty 2".
                    if(!StringHelper.isBlank(item.optString("quantity"))) {
                        tempCatalogNode.putExtra("text3", "Qty " + item.optString("quantity"));
                    }
                    JSONObject status = item.optJSONObject("status");
                    if(status!=null) {
                        // Colour and label are set only when a status object exists.
                        tempCatalogNode.putExtra("text2_color",getStatusColor(status));
                        tempCatalogNode.putExtra("text2", getStatusLabel(status));
                    }
                    tempCatalogNode.putExtra("text4", getDeliveryDate(item));
                    // Every item of one order gets the same link, because it is built from the
                    // order id alone.
                    tempCatalogNode.setName("shopapp://in.example/ot/" + order.optString("storeOrderId"));
                    // only items in an active status are listed
                    if(status!=null && activeStatuses.contains(status.optString("code").toUpperCase())){
                        ordersList.add(tempCatalogNode);
                    }

                }

            }
        }
        else if(products==null && !StringHelper.isBlank(tempReturnableItem.getSku2())){
            // if there are no products in order
            tempReturnableItem.setExchangeable(true);
            tempReturnableItem.setFreeReturn(true);
            returnableItems.add(tempReturnableItem);
        }
    }

    /**
     * Returns the first DELIVERED_TO_CUSTOMER state's time (event type matched ignoring case)
     * formatted as "dd MMM yyyy", using the actual time and falling back to the expected time when
     * the actual one is blank. Returns "" when there is no such state or no tracking data.
     */
    public static String getDeliveryDate(JSONObject item) {
        String deliveryDate = "";
        if (item != null) {
            JSONObject tracking = item.optJSONObject("tracking");
            if (tracking != null) {
                JSONArray states = tracking.optJSONArray("states");
                if (states != null) {
                    for (int j = 0; j < states.length(); j++) {
                        JSONObject status = states.optJSONObject(j);
                        if (status != null) {
                            if (status.optString("eventType").equalsIgnoreCase("DELIVERED_TO_CUSTOMER")) {
                                if (!StringHelper.isBlank(status.optString("actualEventTime"))) {
                                    deliveryDate = AppHelper.formatTimestampWithPattern(status.optString("actualEventTime"), "dd MMM yyyy");
                                } else {
                                    deliveryDate = AppHelper.formatTimestampWithPattern(status.optString("expectedEventTime"), "dd MMM yyyy");
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return deliveryDate;
    }

    /**
     * Matching here is case-sensitive, unlike the active-status filter. Any code not listed,
     * including PE or a missing code read as "", gives an empty label.
     */
    static String getStatusLabel(JSONObject status) {
        String statusText = "";
        switch (status.optString("code")) {
            case "PP":
            case "PV":
                statusText = "Payment Pending";
                break;
            case "DEC":
                statusText = "Failed Transaction";
                break;
            case "PK":
            case "Q":
            case "RFR":
            case "WP":
                statusText = "Confirmed";
                break;
            case "D":
            case "C":
                statusText = "Delivered";
                break;
            case "S":
            case "L":
                statusText = "In Transit";
                break;
            case "IC":
                statusText = "Cancelled";
                break;
            case "RTO":
                statusText = "Delivery Unsuccessful";
                break;
        }
        return statusText;
    }
    /**
     * Returns "#ff0000" for IC, "#fe840d" for PE, and "#67b000" for every other code, including a
     * missing one.
     */
    static String getStatusColor(JSONObject status){
        switch(status.optString("code")){
            case "IC":
                return "#ff0000";
            case "PE":
                return "#fe840d";
            default:
                return "#67b000";
        }
    }
}
